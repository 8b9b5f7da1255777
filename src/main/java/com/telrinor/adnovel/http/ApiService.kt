/*
 * Declares the app's HTTP endpoints as a Retrofit interface, with one method per request, each
 * returning an RxJava Observable that wraps the decoded reply in SYResponse. Every annotation
 * carries an absolute URL, which Retrofit uses as given rather than joining it to a base URL.
 * Retrofit builds the implementation and fills path segments, query strings and form fields from
 * the parameters. It runs the request only when the Observable is subscribed, so each subscription
 * issues its own call. Kotlin default arguments let callers leave out paging and similar values.
 */
package com.telrinor.adnovel.http

import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * The type is a path segment, not a query, and page defaults to 1, so getTemplate(3) requests
     * page 1 of template 3.
     */
    @GET("https://api.example/api/template/{type}")
    fun getTemplate(@Path("type") type: Int, @Query("page") page: Int = 1): Observable<SYResponse<List<TemplateDTO>>>

    @GET("https://api.example/api/template_second/{id}")
    fun getSecondTemplate(@Path("id") id: Long, @Query("page") page: Int = 1): Observable<SYResponse<List<TemplateDTO>>>

    @FormUrlEncoded
    @POST("https://api.example/api/search")
    fun search(@Query("page") page: Int = 1, @Field("keyword") word: String): Observable<SYResponse<List<BookItemDTO>>>

    /**
     * Every filter is nullable, and Retrofit drops a query parameter whose value is null, so
     * filterBooks(sex = "1") sends only sex and page=1; some Kotlin names differ from the names
     * sent, e.g. orderby goes out as sort.
     */
    @GET("https://api.example/api/condition_query")
    fun filterBooks(
        @Query("cat_id") categoryId: String? = null,
        @Query("serial_status") serialStatus: String? = null,
        @Query("sex") sex: String? = null,
        @Query("word_count") wordCount: String? = null,
        @Query("sort") orderby: String? = null,
        @Query("page") page: Int = 1
    ): Observable<SYResponse<List<BookItemDTO>>>

    @GET("https://api.example/api/book/{id}")
    fun getBookDetail(@Path("id") bookId: Long): Observable<SYResponse<BookDetailDTO>>

    @GET("https://api.example/api/feedback/{id}")
    fun getFeedbackDetail(@Path("id") id: Long): Observable<SYResponse<FeedbackDetailDTO>>

    @GET("https://api.example/api/feedback")
    fun getFeedbacks(@Query("page") page: Int = 1): Observable<SYResponse<List<FeedbackDTO>>>

    /**
     * This path has two segments after cache/chapter and yields a list, while
     * getChapterDetailCache uses one segment under the same prefix and yields a single chapter.
     */
    @GET("https://api.example/api/cache/chapter/{bookid}/{chapterid}")
    fun cacheChapters(@Path("bookid") bookId: Long, @Path("chapterid") chapterId: Long): Observable<SYResponse<List<ChapterDetailDTO>>>

    @GET("https://api.example/api/book/{bookid}/chapter/{chapterid}")
    fun getChapterDetail(@Path("bookid") bookId: Long, @Path("chapterid") chapterId: Long): Observable<SYResponse<ChapterDetailDTO>>

    @GET("https://api.example/api/cache/chapter/{chapterid}")
    fun getChapterDetailCache(@Path("chapterid") chapterId: Long): Observable<SYResponse<ChapterDetailDTO>>

    /**
     * When second is null, the time parameter is left out of the URL entirely.
     */
    @GET("https://api.example/api/book/{bookid}/list")
    fun getBookChapters(@Path("bookid") bookId: Long, @Query("time") second: Long? = null): Observable<SYResponse<List<ChapterItemDTO>>>

    /**
     * This asks for six books unless rand is given; the value is sent as num.
     */
    @GET("https://api.example/api/random_book")
    fun getRandomBooks(@Query("book_id") bookId: Long, @Query("num") rand: Int = 6): Observable<SYResponse<List<RandomBookDTO>>>

    /**
     * This is a POST that carries only path values, with no fields or body parameters.
     */
    @POST("https://api.example/api/book/{bookid}/chapter/{cid}")
    fun addReadHistory(@Path("bookid") bookId: Long, @Path("cid") cid: Long): Observable<SYResponse<Any>>

    @GET("https://api.example/api/bl/{id}")
    fun getBookGroupDetail(@Path("id") id: Long): Observable<SYResponse<BookGroupDTO>>

    @GET("https://api.example/api/bl")
    fun getBookGroups(@Query("sex") sex: Int = 1, @Query("page") page: Int = 1): Observable<SYResponse<List<BookGroupDTO>>>

    @GET("https://api.example/api/bl/{id}/list")
    fun getBookGroupDetailList(@Path("id") id: Long, @Query("page") page: Int = 1): Observable<SYResponse<List<BookItemDTO>>>

    @GET("https://api.example/api/search")
    fun getSearchHotword(): Observable<SYResponse<List<SearchHotWordDTO>>>

    @PATCH("https://api.example/api/bl/{id}/click")
    fun clickBooklist(@Path("id") id: Long): Observable<SYResponse<Any>>

    @GET("https://api.example/api/category/{type}")
    fun allCategory(@Path("type") type: String): Observable<SYResponse<List<CategoryDTO>>>

    @FormUrlEncoded
    @POST("https://api.example/api/logon/mobile")
    fun loginWithMobile(@Field("mobile") mobile: String, @Field("code") code: String): Observable<SYResponse<LoginDTO>>

    /**
     * The sign argument is sent under the query name token, beside the time value the caller
     * supplies.
     */
    @GET("https://api.example/api/sms/verify")
    fun sendLoginSMS(@Query("mobile") mobile: String, @Query("time") time: Long, @Query("token") sign: String): Observable<SYResponse<Any>>

    @GET("https://api.example/api/is_read_feedback")
    fun isReadFeedback(): Observable<SYResponse<Boolean>>

    @GET("https://api.example/api/user")
    fun getUserInfo(): Observable<SYResponse<UserInfoDTO>>

    /**
     * The type query defaults to android, so newVersion() needs no argument.
     */
    @GET("https://api.example/api/app_update_methods")
    fun newVersion(@Query("type") type: String = "android"): Observable<SYResponse<NewVersionDTO>>

    @GET("https://api.example/api/bookshelf")
    fun getMyCollect(): Observable<SYResponse<List<ShelfBookDTO>>>

    @GET("https://api.example/api/backShelfbooks")
    fun backShelfbooks(@Query("sex") sex: Int, @Query("position") position: Int): Observable<SYResponse<List<DefShelfBookDTO>>>

    /**
     * bookIds travels as the single form field book_id, while deleteMyCollect sends its argument
     * as the query parameter id; in both, the string is passed through as given.
     */
    @FormUrlEncoded
    @POST("https://api.example/api/bookshelf")
    fun addMyCollect(@Field("book_id") bookIds: String): Observable<SYResponse<String>>

    @DELETE("https://api.example/api/bookshelf")
    fun deleteMyCollect(@Query("id") bookIds: String): Observable<SYResponse<String>>

    @GET("https://api.example/api/readinglog/{bookid}")
    fun getReadHistory(@Path("bookid") bookId: Long): Observable<SYResponse<BookReadHistoryDTO>>

    @GET("https://api.example/api/readinglog")
    fun getMyHistory(@Query("page") page: Int = 1): Observable<SYResponse<List<HistoryBookDTO>>>

    @DELETE("https://api.example/api/readinglog")
    fun deleteReadHistory(@Query("id") historyId: String = "", @Query("operation") operation: String = ""): Observable<SYResponse<String>>

    @GET("https://api.example/api/order")
    fun getMyOrderList(@Query("page") page: Int = 1): Observable<SYResponse<List<OrderDTO>>>

    @GET("https://api.example/api/domain/{type}")
    fun getHeaderButton(@Path("type") type: Int): Observable<SYResponse<List<HeaderButtonDTO>>>

    @FormUrlEncoded
    @POST("https://api.example/api/registration")
    fun registrationId(@Field("registration_id") registrationId: String): Observable<SYResponse<Any>>

    @FormUrlEncoded
    @POST("https://api.example/api/feedback")
    fun postFeedback(@Field("feedback_content") feedbackContent: String, @Field("mobile") mobile: String, @Field("images") images: String): Observable<SYResponse<String>>

    @FormUrlEncoded
    @POST("https://api.example/api/order")
    fun payOrder(@Field("amount") amount: Double, @Field("trade_type") type: String, @Field("body") title: String, @Field("detail") detail: String): Observable<SYResponse<String>>

    /**
     * This and the next two methods hit the same PATCH endpoint, each setting one user property
     * through a query parameter rather than a body.
     */
    @PATCH("https://api.example/api/user")
    fun changeNickName(@Query("nickname") nickname: String): Observable<SYResponse<Any>>

    @PATCH("https://api.example/api/user")
    fun changeAvatar(@Query("avatar") avatar: String): Observable<SYResponse<Any>>

    @PATCH("https://api.example/api/user")
    fun changeSex(@Query("sex") sex: Int): Observable<SYResponse<Any>>

    @GET("https://api.example/api/qiniu/token")
    fun getQiniuToken(): Observable<SYResponse<QiniuTokenDTO>>

    /**
     * Kotlin evaluates the exID default at each call, so every call that omits it sends the
     * current time in milliseconds, written as a decimal string.
     */
    @FormUrlEncoded
    @POST("https://api.example/api/logon/oauth")
    fun loginWithOauth(@Field("loginToken") loginToken: String, @Field("exID") exID: String = System.currentTimeMillis().toString()): Observable<SYResponse<LoginDTO>>

    @GET("https://api.example/api/advs/{type}")
    fun getBanner(@Path("type") type: Int): Observable<SYResponse<List<BannerDTO>>>

    @PATCH("https://api.example/api/advs/{id}/click")
    fun clickBanner(@Path("id") id: Long): Observable<SYResponse<Any>>
}
