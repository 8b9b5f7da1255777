/*
 * Stand-in for the app's backend server: the seed catalogue (books, chapters, categories, channel modules,
 * buttons, banners, book lists, hot words, default shelf books, version record), read by Gson from the
 * classpath resource /backend/catalogue.json.
 */
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Catalogue {

    public Map<String, List<Category>> categories;
    public List<Book> books;
    public Map<String, List<Module>> templates;
    public Map<String, List<Module>> seconds;
    public Map<String, List<Link>> buttons;
    public Map<String, List<Link>> banners;
    public List<BookList> booklists;
    public List<HotWord> hot_words;
    public List<DefShelf> def_shelf;
    public Version version;

    private transient Map<Long, Book> bookById;
    private transient Map<Long, Chapter> chapterById;
    private transient Map<Long, Category> categoryById;

    public static final class Category {
        public long id;
        public String cat_name;
        public int sort;
    }

    public static final class Book {
        public long id;
        public String name;
        public String pen_name;
        public String sex;
        public long cat_id;
        public String serial_status;
        public int word_count;
        public int view_count;
        public String created_at;
        public String updated_at;
        public int is_show;
        public int ad_pagination_set;
        public String desc;
        public List<Chapter> chapters;
        transient long createdMs;

        public Chapter lastChapter() {
            return chapters.get(chapters.size() - 1);
        }
    }

    public static final class Chapter {
        public long id;
        public String name;
        public String content;
        public String author_word;
        transient long bookId;
        transient int sort;
        transient long timeMs;
    }

    public static final class Module {
        public long id;
        public String name;
        public int template;
        public Long second_id;
        public List<Long> books;
    }

    /** A header button (name) or a banner (title). */
    public static final class Link {
        public long id;
        public String name;
        public String title;
        public int to_type;
        public String to_value;
    }

    public static final class BookList {
        public long id;
        public int sex;
        public String title;
        public String content;
        public long look_num;
        public List<Long> books;
    }

    public static final class HotWord {
        public int id;
        public int is_best;
        public String name;
    }

    public static final class DefShelf {
        public int sex;
        public int position;
        public List<Long> books;
    }

    public static final class Version {
        public String verCode;
        public String verName;
        public String log;
        public String type;
        public String file;
    }

    static Catalogue load(Gson gson) throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream("/backend/catalogue.json");
        if (in == null) throw new IOException("/backend/catalogue.json not on the classpath");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Catalogue c = gson.fromJson(reader, Catalogue.class);
            c.index();
            return c;
        }
    }

    /** Builds the lookups and gives each chapter its book, position and time (one day apart, the last at updated_at). */
    private void index() throws IOException {
        bookById = new HashMap<>();
        chapterById = new HashMap<>();
        categoryById = new HashMap<>();
        for (List<Category> list : categories.values()) {
            for (Category cat : list) categoryById.put(cat.id, cat);
        }
        for (Book b : books) {
            bookById.put(b.id, b);
            b.createdMs = parseDate(b.created_at);
            long last = parseDate(b.updated_at);
            int n = b.chapters.size();
            for (int i = 0; i < n; i++) {
                Chapter ch = b.chapters.get(i);
                ch.bookId = b.id;
                ch.sort = i + 1;
                ch.timeMs = last - (n - 1 - i) * 86_400_000L;
                if (chapterById.put(ch.id, ch) != null) throw new IOException("duplicate chapter id " + ch.id);
            }
        }
    }

    public Book book(long id) {
        return bookById.get(id);
    }

    public Chapter chapter(long id) {
        return chapterById.get(id);
    }

    public String catName(Book b) {
        Category cat = categoryById.get(b.cat_id);
        return cat == null ? "" : cat.cat_name;
    }

    /** Books of the given ids that exist, in the given order. */
    public List<Book> books(List<Long> ids) {
        List<Book> out = new ArrayList<>();
        for (Long id : ids) {
            Book b = bookById.get(id);
            if (b != null) out.add(b);
        }
        return out;
    }

    public BookList bookList(long id) {
        for (BookList bl : booklists) {
            if (bl.id == id) return bl;
        }
        return null;
    }

    static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f;
    }

    static long parseDate(String iso) throws IOException {
        try {
            return isoFormat().parse(iso).getTime();
        } catch (ParseException e) {
            throw new IOException("bad date " + iso, e);
        }
    }
}
