package com.telrinor.adnovel.tts

import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.bookstore.reader.SentenceData
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel
import timber.log.Timber

/**
 * Reads a chapter aloud sentence by sentence through the Baidu synthesizer. Each sentence is an
 * utterance whose id is its sentence id, "chapterId,start,endInclusive,startLine", the same id the
 * paged reader builds, so the events posted to ReaderSettingViewModel.speechEventLiveData can be
 * matched to its pages and highlights.
 */
class ANSyntherizer private constructor(
    private val settingViewModel: ReaderSettingViewModel,
    val bookName: String?
) {

    enum class EventType {
        StartSpeakText, PreviewText, SpeechFinish, ExitSpeakMode
    }

    /**
     * textId is a sentence id; an empty one means no sentence (clear the highlight).
     */
    data class SpeechEvent(val type: EventType, val textId: String)

    /**
     * speaker is the synthesizer's speaker value.
     */
    enum class SoundModel(val speaker: String) {
        离线女声("0"),
        离线男声("1"),
        离线度逍遥("3"),
        离线度丫丫("4")
    }

    companion object {
        /**
         * Synthesizer speed for each of the reader's five speed steps (最慢 … 最快); step 2, 正常,
         * is the synthesizer's default 5.
         */
        private val SPEED_STEPS = intArrayOf(1, 3, 5, 7, 9)

        private var instance: ANSyntherizer? = null

        /**
         * Creates the shared instance for the reader's settingViewModel (replacing one made for
         * another reader), or returns the one already made for it. Null when the synthesizer
         * cannot start.
         */
        private fun getInstance(settingViewModel: ReaderSettingViewModel, bookName: String?): ANSyntherizer? {
            if (instance?.settingViewModel !== settingViewModel) {
                instance?.release()
                instance = create(settingViewModel, bookName)
            }
            return instance
        }

        /**
         * Starts the synthesizer for the reader after the current main-thread pass, so a loading
         * indicator can show first. The callback gets null when it could not start.
         */
        fun newInstance(activity: BookReaderActivity, callback: (ANSyntherizer?) -> Unit) {
            val bookName = try {
                activity.readHistory.bookName
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                callback(getInstance(activity.settingViewModel, bookName))
            }
        }

        private fun create(settingViewModel: ReaderSettingViewModel, bookName: String?): ANSyntherizer? {
            val syntherizer = ANSyntherizer(settingViewModel, bookName)
            return if (syntherizer.start()) syntherizer else null
        }

        /**
         * Cuts text into sentences: after 。！？!?；;… (with the closing quotes and marks that follow),
         * at line ends, and at every page offset, so no sentence runs across two pages. Each range
         * is trimmed of surrounding white space and indexes text; blank pieces are left out. The
         * two lists are index-aligned.
         */
        fun splitChapter(text: String, pageOffsets: List<Int>): Pair<List<IntRange>, List<String>> {
            val ranges = mutableListOf<IntRange>()
            val sentences = mutableListOf<String>()
            val pageStarts = pageOffsets.filter { it > 0 && it < text.length }.toSortedSet()
            var start = 0

            fun cut(end: Int) {
                var s = start
                var e = end
                while (s < e && text[s].isWhitespace()) s++
                while (e > s && text[e - 1].isWhitespace()) e--
                if (s < e) {
                    ranges.add(s until e)
                    sentences.add(text.substring(s, e))
                }
                start = end
            }

            var i = 0
            while (i < text.length) {
                if (i > start && i in pageStarts) {
                    cut(i)
                }
                val c = text[i]
                i++
                if (c == '\n') {
                    cut(i)
                } else if (c in "。！？!?；;…") {
                    while (i < text.length && i !in pageStarts && text[i] in "。！？!?；;…”’」』）)\"'") {
                        i++
                    }
                    cut(i)
                }
            }
            if (start < text.length) {
                cut(text.length)
            }
            return Pair(ranges, sentences)
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var engine: SpeechSynthesizer? = null

    private var readerSetting: ReaderSettingViewModel.ReaderSetting? = null
    private var pageHeight = 0
    private var pageWidth = 0

    /**
     * The sentences of the chapter being read, title first, as the paged reader lists them.
     */
    var sentenceList: List<SentenceData>? = null
        private set

    private var sentenceIndex = 0
    /** A chapter is being read, possibly paused. */
    private var speaking = false
    private var paused = false
    /** Changes whenever what is being read changes, so a callback can tell it was overtaken. */
    private var session = 0

    private val listener = object : SpeechSynthesizerListener {
        override fun onSpeechStart(utteranceId: String) {
            if (sentenceList?.getOrNull(sentenceIndex)?.sId == utteranceId) {
                postEvent(EventType.StartSpeakText, utteranceId)
            }
        }

        override fun onSpeechFinish(utteranceId: String) {
            val list = sentenceList ?: return
            if (list.getOrNull(sentenceIndex)?.sId != utteranceId) {
                return
            }
            val finishedSession = session
            postEvent(EventType.SpeechFinish, utteranceId)
            // An observer may have moved on (e.g. started the next chapter) while handling it.
            if (finishedSession != session) {
                return
            }
            sentenceIndex++
            if (sentenceIndex < list.size) {
                speakCurrent()
            } else {
                speaking = false
            }
        }
    }

    private fun start(): Boolean {
        val synthesizer = SpeechSynthesizer.getInstance()
        synthesizer.setSpeechSynthesizerListener(listener)
        if (synthesizer.initTts() != 0) {
            synthesizer.release()
            return false
        }
        engine = synthesizer
        setup()
        return true
    }

    /**
     * Applies the saved sound type and speed.
     */
    private fun setup() {
        val model = SoundModel.values().firstOrNull { it.name == settingViewModel.getSoundType() }
            ?: SoundModel.离线度逍遥
        engine?.setParam(SpeechSynthesizer.PARAM_SPEAKER, model.speaker)
        engine?.setParam(SpeechSynthesizer.PARAM_SPEED, SPEED_STEPS[speedStep(settingViewModel.getSpeakSpeed())].toString())
    }

    /**
     * Page geometry of the paged reader, so sentence ids and start lines match its pages.
     * pageHeight is the text height of a page, pageWidth the text width.
     */
    fun setup(setting: ReaderSettingViewModel.ReaderSetting, pageHeight: Int, pageWidth: Int) {
        readerSetting = setting
        this.pageHeight = pageHeight
        this.pageWidth = pageWidth
    }

    fun speakChapter(chapterId: Long, chapterName: String, content: String, startSentenceIndex: Int) {
        session++
        engine?.stop()
        val list = buildSentenceList(chapterId, chapterName, content)
        sentenceList = list
        sentenceIndex = startSentenceIndex.coerceIn(0, list.size - 1)
        speaking = true
        paused = false
        Timber.d("speak %s / %s from sentence %d", bookName, chapterName, sentenceIndex)
        speakCurrent()
    }

    fun pause() {
        if (!speaking || paused) {
            return
        }
        paused = true
        engine?.pause()
    }

    fun resume() {
        if (!speaking || !paused) {
            return
        }
        paused = false
        engine?.resume()
    }

    /**
     * Stops reading and posts ExitSpeakMode. The chapter and sentence are kept for restart().
     */
    fun stop() {
        session++
        engine?.stop()
        speaking = false
        paused = false
        postEvent(EventType.ExitSpeakMode, "")
    }

    /**
     * Reads again from the current sentence, e.g. after a voice or speed change.
     */
    fun restart() {
        val list = sentenceList
        if (list.isNullOrEmpty()) {
            return
        }
        sentenceIndex = sentenceIndex.coerceIn(0, list.size - 1)
        session++
        engine?.stop()
        speaking = true
        paused = false
        speakCurrent()
    }

    /**
     * Moves offset sentences from the current one (negative goes back) and reads on from there.
     */
    fun restartByOffset(offset: Int) {
        val list = sentenceList
        if (list.isNullOrEmpty()) {
            return
        }
        sentenceIndex = (sentenceIndex + offset).coerceIn(0, list.size - 1)
        restart()
    }

    /**
     * Shows (PreviewText) the sentence offset sentences from the current one without reading it.
     */
    fun previewSentence(offset: Int) {
        val list = sentenceList
        if (list.isNullOrEmpty()) {
            return
        }
        val index = (sentenceIndex + offset).coerceIn(0, list.size - 1)
        postEvent(EventType.PreviewText, list[index].sId)
    }

    fun release() {
        session++
        speaking = false
        paused = false
        if (instance === this) {
            engine?.stop()
            engine?.release()
            instance = null
        }
        engine = null
    }

    /**
     * Switches to the voice and saves it as the sound type; it is heard from the next sentence.
     */
    fun loadModel(model: SoundModel) {
        settingViewModel.saveSoundType(model)
        engine?.setParam(SpeechSynthesizer.PARAM_SPEAKER, model.speaker)
    }

    /**
     * speed is a reader speed step, kept within 0..4 and saved; it is heard from the next
     * sentence.
     */
    fun setSpeakSpeed(speed: Int) {
        val step = speedStep(speed)
        settingViewModel.saveSpeakSpeed(step)
        engine?.setParam(SpeechSynthesizer.PARAM_SPEED, SPEED_STEPS[step].toString())
    }

    private fun speedStep(speed: Int) = speed.coerceIn(0, SPEED_STEPS.size - 1)

    private fun speakCurrent() {
        val sentence = sentenceList?.getOrNull(sentenceIndex) ?: return
        engine?.speak(sentence.text, sentence.sId)
    }

    /**
     * Delivers each event on the main thread with setValue, so none is merged away, as postValue
     * would do with events posted close together.
     */
    private fun postEvent(type: EventType, textId: String) {
        val event = SpeechEvent(type, textId)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            settingViewModel.speechEventLiveData.value = event
        } else {
            mainHandler.post { settingViewModel.speechEventLiveData.value = event }
        }
    }

    /**
     * Builds the sentence list exactly as PageChapterReadFragment does: the title first as
     * "chapterId,0,0,0", then each sentence of splitChapter over the chapter's page offsets with
     * the line it starts on, leaving out blank pieces and lone quotation marks.
     */
    private fun buildSentenceList(chapterId: Long, chapterName: String, content: String): List<SentenceData> {
        val list = mutableListOf(SentenceData("$chapterId,0,0,0", IntRange(0, 0), 0, chapterName))
        val layout = contentLayout(content)
        val offsets = if (layout != null) pageOffsets(layout, chapterName) else emptyList()
        val split = splitChapter(content, offsets)
        split.first.forEachIndexed { index, range ->
            val sentence = split.second[index]
            if (sentence.trim().isEmpty() || sentence == "”" || sentence == "“") {
                return@forEachIndexed
            }
            val startLine = layout?.getLineForOffset(range.start) ?: 0
            list.add(SentenceData("$chapterId,${range.start},${range.endInclusive},$startLine", range, startLine, sentence))
        }
        return list
    }

    private fun textPaint(unit: Int, size: Float): TextPaint {
        val textView = AppCompatTextView(settingViewModel.context)
        textView.setTextSize(unit, size)
        return textView.paint
    }

    /**
     * The chapter text laid out as a page shows it; null before setup gave the page geometry.
     */
    private fun contentLayout(content: String): StaticLayout? {
        val setting = readerSetting ?: return null
        if (pageWidth <= 0 || pageHeight <= 0) {
            return null
        }
        val paint = textPaint(TypedValue.COMPLEX_UNIT_SP, setting.textSize)
        return StaticLayout(content, paint, pageWidth, Layout.Alignment.ALIGN_NORMAL,
            setting.lineSpacing, setting.lineSpacing, false)
    }

    /**
     * The first character of each page. The first page also holds the chapter title, so it has
     * fewer lines.
     */
    private fun pageOffsets(layout: StaticLayout, chapterName: String): List<Int> {
        val setting = readerSetting ?: return emptyList()
        if (layout.lineCount == 0) {
            return emptyList()
        }
        val resources = settingViewModel.context.resources
        val titlePaint = textPaint(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.reader_titletext))
        val titleLayout = StaticLayout(chapterName, titlePaint, pageWidth, Layout.Alignment.ALIGN_NORMAL,
            setting.lineSpacing, setting.lineSpacing, false)
        val titleH = titleLayout.height +
                resources.getDimensionPixelSize(R.dimen.pagerreader_titletop) +
                resources.getDimensionPixelSize(R.dimen.pagerreader_titlebottom)
        val lineHeight = layout.height * 1.0 / layout.lineCount
        val lineCountOfScreen = (pageHeight / lineHeight).toInt().coerceAtLeast(1)
        val firstLineCountOfScreen = ((pageHeight - titleH) / lineHeight).toInt().coerceAtLeast(1)
        val offsets = mutableListOf<Int>()
        var i = 0
        while (i < layout.lineCount) {
            offsets.add(layout.getOffsetForHorizontal(i, 0f))
            i += if (i == 0) firstLineCountOfScreen else lineCountOfScreen
        }
        return offsets
    }
}
