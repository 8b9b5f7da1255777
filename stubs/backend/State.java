/*
 * Stand-in for the app's backend server: its in-memory state (users, login tokens, SMS codes, shelves,
 * reading logs, feedback, orders, counters, uploaded files). Guarded by this object's monitor; the server
 * handles each request inside synchronized (state).
 */
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    public final Catalogue catalogue;
    public final Map<Long, User> users = new LinkedHashMap<>();
    /** Login token -> session. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Mobile -> the last SMS code issued to it. */
    public final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** User id -> (book id -> time added, ms), in the order added. */
    public final Map<Long, Map<Long, Long>> shelves = new HashMap<>();
    public final List<ReadLog> readingLogs = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /** Banner id -> clicks. Book-list views are Catalogue.BookList.look_num, book views Catalogue.Book.view_count. */
    public final Map<Long, Integer> bannerClicks = new HashMap<>();
    /** Upload token -> user id. */
    public final Map<String, Long> uploadTokens = new HashMap<>();
    /** Uploaded and served files, by key (served at /files/<key>). */
    public final Map<String, byte[]> files = new HashMap<>();

    long nextUserId = 10001;
    long nextLogId = 1;
    long nextFeedbackId = 1;
    long nextOrderId = 1;

    State(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    public static final class User {
        public long id;
        public String username;
        public String nickname;
        public String mobile;
        public String avatar = "";
        public int sex;
        public int identity;
        public Date vip_time;
        public String registration_id = "";
    }

    public static final class Session {
        public final long uid;
        public final long expiresMs;

        Session(long uid, long expiresMs) {
            this.uid = uid;
            this.expiresMs = expiresMs;
        }
    }

    public static final class SmsCode {
        public final String code;
        public final long expiresMs;

        SmsCode(String code, long expiresMs) {
            this.code = code;
            this.expiresMs = expiresMs;
        }
    }

    public static final class ReadLog {
        public long id;
        public long uid;
        public long bookId;
        public long chapterId;
        public long updatedMs;
    }

    public static final class Feedback {
        public long id;
        public long uid;
        public String content;
        public String mobile;
        public List<String> images;
        /** 0 not replied, 1 replied. */
        public int status;
        /** 0 while a reply is unread. */
        public int examine_status = 4;
        public String reply = "";
        public String created_at;
    }

    public static final class Order {
        public long id;
        public long uid;
        public String order_sn;
        public String amount;
        public String trade_type;
        public String body;
        public String detail;
        public String created_at;
        public boolean paid;
    }

    /** Answers a feedback entry (there is no admin screen): the user then sees an unread reply. */
    public synchronized void replyFeedback(long id, String reply) {
        for (Feedback f : feedback) {
            if (f.id == id) {
                f.status = 1;
                f.reply = reply;
                f.examine_status = 0;
            }
        }
    }
}
