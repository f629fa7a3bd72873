// In-memory store of the replacement backend (see StubServer.kt): seeded from seed.json at start,
// changed only by the API calls. Records are kept as Gson JsonObjects named by the app's entity fields.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StoredFile(val contentType: String, val bytes: ByteArray)

class Store(seedText: String) {
    val gson = Gson()
    val seed: JsonObject = JsonParser.parseString(seedText).asJsonObject

    val config: JsonObject = seed.obj("config")
    val texts: JsonObject = seed.obj("texts")
    val version: JsonObject = seed.obj("version")
    val regions: List<JsonObject> = seed.list("regions")
    val schools = seed.list("schools")
    val subjects = seed.list("subjects")
    val users = seed.list("users")
    val follows = seed.list("follows")
    val banners: JsonObject = seed.obj("banners")
    val bookCates = seed.list("book_cates")
    val books = seed.list("books")
    val shopCates = seed.list("shop_cates")
    val goods = seed.list("goods")
    val medals = seed.list("medals")
    val topics = seed.list("topics")
    val dynamics = seed.list("dynamics")
    val comments = seed.list("comments")
    val questions = seed.list("questions")
    val answers = seed.list("answers")
    val answerComments = seed.list("answer_comments")
    val activities = seed.list("activities")
    val reportReasons = seed.list("report_reasons")
    val goldTypes: JsonObject = seed.obj("gold_types")
    val exam = seed.list("exam")

    val messages = mutableListOf<JsonObject>()
    val codes = HashMap<String, String>()           // "mobile|type" -> code
    val wechat = mutableListOf<JsonObject>()         // pending / bound WeChat identities
    val bookshelf = mutableListOf<JsonObject>()      // uid, goods_id, read, chapter_id, time
    val bought = mutableListOf<JsonObject>()         // uid, goods_id (books owned)
    val cart = mutableListOf<JsonObject>()
    val orders = mutableListOf<JsonObject>()
    val addresses = mutableListOf<JsonObject>()
    val goldLog = mutableListOf<JsonObject>()
    val pointLog = mutableListOf<JsonObject>()
    val invites = mutableListOf<JsonObject>()
    val partakes = mutableListOf<JsonObject>()       // activity participants
    val records = mutableListOf<JsonObject>()        // activity check-ins
    val feedbacks = mutableListOf<JsonObject>()
    val reports = mutableListOf<JsonObject>()
    val examLogs = mutableListOf<JsonObject>()
    val files = HashMap<String, StoredFile>()

    private var nextId = 10000

    init {
        files[version.s("path")] = StoredFile("application/vnd.android.package-archive",
            "stand-in APK served by the replacement backend\n".toByteArray())
        for (u in users) fillUser(u)
    }

    fun newId(): Int = ++nextId

    fun now(): Int = (System.currentTimeMillis() / 1000).toInt()

    fun fillUser(u: JsonObject) {
        for (k in listOf("nickname", "username", "idcard", "face", "province", "city", "area", "school", "remarks",
            "email", "openid", "unionid", "role")) if (!u.has(k)) u.addProperty(k, "")
        for (k in listOf("sex", "points", "school_id", "subject", "is_exam", "ban", "rank", "add_up")) if (!u.has(k)) u.addProperty(k, 0)
        if (!u.has("balance")) u.addProperty("balance", "0")
        if (!u.has("auth")) u.addProperty("auth", "0")
        if (!u.has("create_time")) u.addProperty("create_time", now())
    }

    // ---- look-ups ----

    fun user(uid: Int): JsonObject? = users.firstOrNull { it.i("uid") == uid }

    /** The calling user (the uid the app sends); refuses when none. */
    fun me(req: Req): JsonObject {
        if (req.uid <= 0) throw Refuse(2, "请先登录")
        return user(req.uid) ?: throw Refuse(2, "用户不存在，请重新登录")
    }

    fun userByMobile(mobile: String): JsonObject? = users.firstOrNull { it.s("mobile") == mobile }

    fun book(id: Int): JsonObject? = books.firstOrNull { it.i("goods_id") == id }

    fun dynamic(id: Int): JsonObject? = dynamics.firstOrNull { it.i("dynamic_id") == id }

    fun subjectName(id: Int): String = subjects.firstOrNull { it.i("id") == id }?.s("name") ?: ""

    fun isFollowing(uid: Int, guid: Int): Boolean = follows.any { it.i("uid") == uid && it.i("guid") == guid }

    /** face/nickname/school fields of a user, copied into another record. */
    fun author(o: JsonObject, uid: Int, prefix: String = ""): JsonObject {
        val u = user(uid)
        o.addProperty(prefix + "face", u?.s("face") ?: "")
        o.addProperty(prefix + "nickname", u?.s("nickname") ?: "")
        if (prefix.isEmpty()) {
            o.addProperty("province", u?.s("province") ?: "")
            o.addProperty("city", u?.s("city") ?: "")
            o.addProperty("area", u?.s("area") ?: "")
            o.addProperty("school", u?.s("school") ?: "")
        }
        return o
    }

    fun addPoints(uid: Int, n: Int, type: String, note: String) {
        val u = user(uid) ?: return
        u.addProperty("points", u.i("points") + n)
        pointLog.add(obj("uid" to uid, "income" to n.toString(), "expense" to "0", "type" to type, "time" to fmt(now()), "note" to note))
    }

    fun addGold(uid: Int, n: Int, type: String) {
        val u = user(uid) ?: return
        val balance = (u.s("balance").toDoubleOrNull() ?: 0.0).toInt() + n
        u.addProperty("balance", balance.toString())
        goldLog.add(obj("uid" to uid, "income" to (if (n > 0) n else 0).toString(), "expense" to (if (n < 0) -n else 0).toString(),
            "type" to type, "time" to fmt(now())))
    }

    /** A message as MessageBean: id = what it is about, wid = the answer etc. within it, news_id = the message; status 1 = unread, 2 = read. */
    fun notify(toUid: Int, actUid: Int, cat: String, type: String, typeName: String, content: String, id: Int, wid: Int = id) {
        if (toUid <= 0 || toUid == actUid) return
        messages.add(obj("id" to id, "uid" to toUid, "act_uid" to actUid, "cat" to cat, "type" to type,
            "type_name" to typeName, "content" to content, "wid" to wid, "news_id" to newId(), "status" to 1, "time" to now()))
    }

    fun storeFile(dir: String, ext: String, type: String, bytes: ByteArray): String {
        val path = "/uploads/$dir/${newId()}.$ext"
        files[path] = StoredFile(type, bytes)
        return path
    }

    // ---- building JSON ----

    fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
        val o = JsonObject()
        for ((k, v) in pairs) o.add(k, tree(v))
        return o
    }

    fun tree(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Collection<*> -> JsonArray().also { a -> v.forEach { a.add(tree(it)) } }
        else -> gson.toJsonTree(v)
    }

    /** One page of a list as ListDataBean: count = pagesize = number of pages; an empty page is refused. */
    fun <T> page(list: List<T>, page: Int, size: Int = 10): JsonObject {
        val from = (page - 1) * size
        if (from >= list.size) throw Refuse(0, "暂无数据")
        val pages = (list.size + size - 1) / size
        return obj("data" to list.subList(from, minOf(list.size, from + size)), "count" to pages, "pagesize" to pages)
    }

    fun <T> slice(list: List<T>, page: Int, size: Int = 10): List<T> {
        val from = (page - 1) * size
        if (from >= list.size) return emptyList()
        return list.subList(from, minOf(list.size, from + size))
    }

    fun pages(total: Int, size: Int = 10): Int = (total + size - 1) / size

    companion object {
        fun fmt(seconds: Int, pattern: String = "yyyy-MM-dd HH:mm"): String =
            SimpleDateFormat(pattern, Locale.CHINA).format(Date(seconds * 1000L))
    }
}

// ---- JsonObject helpers ----

fun JsonObject.s(k: String): String {
    val e = get(k)
    return if (e == null || e.isJsonNull) "" else if (e.isJsonPrimitive) e.asString else e.toString()
}

fun JsonObject.i(k: String): Int {
    val e = get(k)
    return if (e == null || e.isJsonNull || !e.isJsonPrimitive) 0 else e.asString.toDoubleOrNull()?.toInt() ?: 0
}

fun JsonObject.d(k: String): Double {
    val e = get(k)
    return if (e == null || e.isJsonNull || !e.isJsonPrimitive) 0.0 else e.asString.toDoubleOrNull() ?: 0.0
}

fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add(k, it) }

fun JsonObject.list(k: String): MutableList<JsonObject> {
    val e = get(k)
    return if (e == null || !e.isJsonArray) mutableListOf() else e.asJsonArray.map { it.asJsonObject }.toMutableList()
}

/** The Int members of an array field (e.g. the uids who liked). */
fun JsonObject.ids(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(k, it) }

fun JsonArray.hasId(id: Int): Boolean = any { it.isJsonPrimitive && it.asInt == id }

/** Adds or removes id; true when it is now present. */
fun JsonArray.toggle(id: Int): Boolean {
    val at = indexOfFirst { it.isJsonPrimitive && it.asInt == id }
    return if (at >= 0) {
        remove(at); false
    } else {
        add(id); true
    }
}

fun JsonObject.copy(): JsonObject = deepCopy()

fun JsonObject.put(k: String, v: Any?): JsonObject {
    when (v) {
        null -> add(k, JsonNull.INSTANCE)
        is JsonElement -> add(k, v)
        is String -> addProperty(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        else -> add(k, Gson().toJsonTree(v))
    }
    return this
}
