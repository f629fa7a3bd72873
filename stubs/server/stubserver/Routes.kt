// Route table of the replacement backend (see StubServer.kt): start-up, texts, accounts, uploads,
// schools and courses. The other areas register their routes from the files beside this one.
package stubserver

import com.google.gson.JsonObject
import java.util.Base64

typealias Route = (Store, Req) -> Any?

object Routes {
    val table = HashMap<String, Route>()

    init {
        startRoutes()
        accountRoutes()
        homeRoutes()
        issueRoutes()
        messageRoutes()
        bookRoutes()
        storeRoutes()
        doingRoutes()
        otherRoutes()
    }
}

fun on(path: String, route: Route) {
    Routes.table[path] = route
}

fun need(value: String, msg: String): String {
    if (value.isBlank()) throw Refuse(0, msg)
    return value
}

// ---------------------------------------------------------------- start-up and texts

private fun startRoutes() {
    on("/systems/version") { db, req ->
        val v = db.version.copy()
        v.remove("path")
        v.addProperty("url", "http://${req.host}${db.version.s("path")}")
        v
    }
    on("/systems/sdkStart") { db, _ -> db.obj("display" to db.config.i("display")) }
    on("/systems/book") { db, req -> messageNumber(db, req, db.config.i("book_display")) }
    on("/systems/news_t") { db, req -> messageNumber(db, req, db.config.i("display")) }
    on("/my/register") { db, _ -> db.texts.s("register") }
    on("/my/law") { db, _ -> db.texts.s("law") }
    on("/my/about") { db, _ -> db.texts.s("about") }
    on("/my/laws") { db, _ -> db.texts.s("laws") }
    on("/my/with") { db, _ -> db.texts.s("with") }
    on("/my/acquire") { db, _ -> db.texts.s("acquire") }
    on("/my/service_tel") { db, _ -> db.config.s("service_tel") }
    on("/index/index") { db, _ -> db.banners.get("home") }
}

/** MessageNumBean: countN = unread messages, countQ = unanswered invitations to questions. */
fun messageNumber(db: Store, req: Req, display: Int): JsonObject {
    val uid = req.uid
    val countN = db.messages.count { it.i("uid") == uid && it.i("status") == 1 }
    val countQ = db.invites.count { inv ->
        inv.i("iuid") == uid && db.answers.none { it.i("question_id") == inv.i("question_id") && it.i("uid") == uid }
    }
    return db.obj("countN" to countN, "countQ" to countQ, "display" to display)
}

// ---------------------------------------------------------------- accounts

private fun checkCode(db: Store, mobile: String, type: Int, code: String) {
    need(code, "请输入验证码")
    if (db.codes["$mobile|$type"] != code) throw Refuse(0, "验证码错误")
}

private fun accountRoutes() {
    on("/Systems/send_code") { db, req ->
        val mobile = req.s("mobile")
        if (mobile.length != 11 || mobile.any { !it.isDigit() }) throw Refuse(0, "请输入正确的手机号")
        val type = req.i("type")
        val registered = db.userByMobile(mobile) != null
        if (type == 2 && !registered) throw Refuse(0, "该手机号未注册")
        val code = (100000 + java.util.Random().nextInt(900000)).toString()
        db.codes["$mobile|$type"] = code
        StubServer.log("SMS to $mobile (type $type): verification code $code")
        Msg("发送成功", "")
    }
    on("/Systems/register") { db, req ->
        val mobile = req.s("mobile")
        if (mobile.length != 11) throw Refuse(0, "请输入正确的手机号")
        if (db.userByMobile(mobile) != null) throw Refuse(4, "该手机号已注册，是否找回密码？")
        checkCode(db, mobile, 1, req.s("code"))
        val password = need(req.s("password"), "请输入密码")
        if (password.length < 6) throw Refuse(0, "密码不能少于6位")
        val name = need(req.s("username"), "请输入姓名")
        val idcard = need(req.s("idcard"), "请输入身份证号码")
        if (req.i("agree") != 2 && db.users.any { it.s("idcard").equals(idcard, true) }) {
            throw Refuse(3, "该身份证号已注册过账号，确定继续注册吗？")
        }
        val uid = db.newId()
        val u = db.obj("uid" to uid, "mobile" to mobile, "password" to password, "username" to name, "nickname" to name,
            "idcard" to idcard, "school_id" to req.i("school_id"), "school" to req.s("school"), "province" to req.s("province"),
            "city" to req.s("city"), "area" to req.s("area"), "subject" to req.i("subject_id"), "regid" to req.s("regid"),
            "role" to "student", "create_time" to db.now())
        db.fillUser(u)
        val wx = db.wechat.firstOrNull { it.i("id") == req.i("reg_uid") && it.i("uid") == 0 }
        if (wx != null) {
            wx.addProperty("uid", uid)
            u.addProperty("unionid", wx.s("unionid"))
            u.addProperty("openid", wx.s("openid"))
            if (wx.s("avatar").isNotEmpty()) u.addProperty("face", wx.s("avatar"))
        }
        db.users.add(u)
        db.codes.remove("$mobile|1")
        Msg("注册成功", uid)
    }
    on("/Systems/login") { db, req ->
        val u = db.userByMobile(req.s("mobile"))
        if (u == null || u.s("password") != req.s("password")) throw Refuse(0, "账号或密码错误")
        if (u.i("ban") == 1) throw Refuse(0, "账号已被禁用")
        u.addProperty("regid", req.s("regid"))
        u.addProperty("last_time", db.now())
        Msg("登录成功", u.i("uid"))
    }
    on("/Systems/wx_login") { db, req ->
        val unionid = need(req.s("unionid"), "微信授权失败")
        val bound = db.users.firstOrNull { it.s("unionid") == unionid }
        if (bound != null) {
            bound.addProperty("regid", req.s("regid"))
            Msg("登录成功", db.obj("status" to 1, "uid" to bound.i("uid")))
        } else {
            val wx = db.wechat.firstOrNull { it.s("unionid") == unionid && it.i("uid") == 0 }
                ?: db.obj("id" to db.newId(), "uid" to 0).also { db.wechat.add(it) }
            for (k in listOf("unionid", "openid", "nickname", "sex", "avatar")) wx.addProperty(k, req.s(k))
            Msg("请先注册并绑定手机号", db.obj("status" to 2, "uid" to wx.i("id")))
        }
    }
    on("/my/authorize") { db, req ->
        val me = db.me(req)
        val unionid = need(req.s("unionid"), "微信授权失败")
        val other = db.users.firstOrNull { it.s("unionid") == unionid && it !== me }
        if (other != null) throw Refuse(0, "该微信已绑定其他账号")
        me.addProperty("unionid", unionid)
        me.addProperty("openid", req.s("openid"))
        Msg("绑定成功", db.obj("status" to 1, "uid" to me.i("uid")))
    }
    on("/my/index") { db, req -> userInfo(db, db.me(req)) }
    on("/Systems/forget") { db, req ->
        val mobile = req.s("mobile")
        val u = db.userByMobile(mobile) ?: throw Refuse(0, "该手机号未注册")
        checkCode(db, mobile, 2, req.s("code"))
        val password = need(req.s("password"), "请输入密码")
        if (password.length < 6) throw Refuse(0, "密码不能少于6位")
        u.addProperty("password", password)
        db.codes.remove("$mobile|2")
        Msg("密码已重置，请登录")
    }
    on("/my/modify_password") { db, req ->
        val me = db.me(req)
        val mobile = req.s("mobile")
        if (mobile != me.s("mobile")) throw Refuse(0, "请输入本账号绑定的手机号")
        checkCode(db, mobile, 3, req.s("code"))
        val password = need(req.s("password"), "请输入密码")
        if (password.length < 6) throw Refuse(0, "密码不能少于6位")
        me.addProperty("password", password)
        db.codes.remove("$mobile|3")
        Msg("修改成功")
    }
    on("/my/modify_face") { db, req ->
        db.me(req).addProperty("face", need(req.s("face"), "请选择头像")); Msg("修改成功")
    }
    on("/my/modify_nickname") { db, req ->
        db.me(req).addProperty("nickname", need(req.s("nickname"), "请输入昵称")); Msg("修改成功")
    }
    on("/my/modify_idcard") { db, req ->
        db.me(req).addProperty("idcard", need(req.s("idcard"), "请输入身份证号码")); Msg("修改成功")
    }
    on("/my/modify_sex") { db, req ->
        val sex = req.i("sex")
        if (sex !in 0..3) throw Refuse(0, "性别有误")
        db.me(req).addProperty("sex", sex); Msg("修改成功")
    }
    on("/my/modify_pcas") { db, req ->
        val me = db.me(req)
        need(req.s("school"), "请选择学校")
        for (k in listOf("province", "city", "area", "school")) me.addProperty(k, req.s(k))
        me.addProperty("school_id", req.i("school_id"))
        Msg("修改成功")
    }
    on("/my/modify_subject") { db, req ->
        val me = db.me(req)
        val subject = req.i("subject")
        if (db.subjects.none { it.i("id") == subject }) throw Refuse(0, "请选择科目")
        me.addProperty("subject", subject); Msg("修改成功")
    }
    on("/my/modify_remarks") { db, req ->
        db.me(req).addProperty("remarks", req.s("remarks")); Msg("修改成功")
    }
    on("/my/modify_mobile") { db, req ->
        val me = db.me(req)
        val mobile = req.s("mobile")
        if (mobile.length != 11) throw Refuse(0, "请输入正确的手机号")
        if (mobile == me.s("mobile")) throw Refuse(0, "新手机号与当前手机号相同")
        checkCode(db, mobile, 4, req.s("code"))
        val other = db.userByMobile(mobile)
        if (other != null) {
            if (req.i("agree") != 2) throw Refuse(3, "该手机号已绑定其他账号，确定更换吗？原账号将解除该手机号")
            other.addProperty("mobile", "")
        }
        me.addProperty("mobile", mobile)
        db.codes.remove("$mobile|4")
        Msg("更换成功")
    }
    on("/systems/clear") { db, req ->
        val me = db.me(req)
        val uid = me.i("uid")
        db.users.remove(me)
        db.follows.removeAll { it.i("uid") == uid || it.i("guid") == uid }
        db.bookshelf.removeAll { it.i("uid") == uid }
        db.cart.removeAll { it.i("uid") == uid }
        db.addresses.removeAll { it.i("uid") == uid }
        db.messages.removeAll { it.i("uid") == uid }
        Msg("账号已注销", "")
    }

    // ---- uploads
    on("/systems/up_img") { db, req ->
        db.me(req)
        var text = need(req.s("img"), "请选择图片")
        if (text.startsWith("data:")) text = text.substringAfter(",")
        val bytes = try {
            Base64.getMimeDecoder().decode(text)
        } catch (e: IllegalArgumentException) {
            throw Refuse(0, "图片格式有误")
        }
        if (bytes.isEmpty()) throw Refuse(0, "图片格式有误")
        val (ext, type) = when {
            bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "png" to "image/png"
            bytes.size > 3 && bytes[0] == 'G'.code.toByte() && bytes[1] == 'I'.code.toByte() -> "gif" to "image/gif"
            bytes.size > 12 && String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP" -> "webp" to "image/webp"
            else -> "jpg" to "image/jpeg"
        }
        val kind = req.s("type").ifEmpty { "img" }.filter { it.isLetterOrDigit() }
        Msg("上传成功", db.storeFile("img/$kind", ext, type, bytes))
    }
    on("/systems/up_audio") { db, req ->
        db.me(req)
        val audio = req.files["audio"] ?: throw Refuse(0, "请上传录音")
        if (audio.bytes.isEmpty()) throw Refuse(0, "录音为空")
        val ext = audio.fileName.substringAfterLast('.', "amr").lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "amr" }
        val type = if (audio.contentType.startsWith("audio/")) audio.contentType else "audio/$ext"
        Msg("上传成功", db.storeFile("audio", ext, type, audio.bytes))
    }

    // ---- schools and courses
    on("/systems/city_school_t") { db, req -> schoolCity(db, req) }
    on("/systems/subject") { db, _ ->
        db.subjects.sortedBy { it.i("sort") }.map {
            db.obj("id" to it.i("id"), "sort" to it.i("sort"), "school_id" to 0, "school_name" to "", "code" to it.s("id"), "name" to it.s("name"))
        }
    }
}

fun userInfo(db: Store, u: JsonObject): JsonObject {
    val o = u.copy()
    for (k in listOf("unionid", "regid")) o.remove(k)
    o.addProperty("password", "")
    o.addProperty("subject_name", db.subjectName(u.i("subject")))
    o.addProperty("is_wxlogin", if (u.s("unionid").isNotEmpty()) 2 else 1)
    o.addProperty("auths", u.s("auth"))
    if (!o.has("last_time")) o.addProperty("last_time", u.i("create_time"))
    for (k in listOf("app_exp", "groom", "groom_sort", "parent")) if (!o.has(k)) o.addProperty(k, 0)
    o.addProperty("add_up", db.dynamics.count { it.i("uid") == u.i("uid") && it.s("type") == "clock" })
    return o
}

/** Sub-regions of the deepest code given, and the schools inside the filter (paged, 20 a page). */
private fun schoolCity(db: Store, req: Req): JsonObject {
    val province = req.s("province")
    val city = req.s("city")
    val area = req.s("area")
    val title = req.s("title")
    fun region(o: JsonObject, i: Int) = db.obj("id" to o.s("code").toInt(), "sort" to i, "school_id" to 0, "school_name" to "",
        "code" to o.s("code"), "name" to o.s("name"))
    val p = db.regions.firstOrNull { it.s("code") == province }
    val c = p?.list("children")?.firstOrNull { it.s("code") == city }
    val level: List<JsonObject> = when {
        province.isEmpty() -> db.regions
        p == null -> throw Refuse(0, "地区不存在")
        city.isEmpty() -> p.list("children")
        c == null -> throw Refuse(0, "地区不存在")
        area.isEmpty() -> c.list("children")
        else -> emptyList()
    }
    val areaCodes: Set<String> = when {
        area.isNotEmpty() -> setOf(area)
        c != null -> c.list("children").map { it.s("code") }.toSet()
        p != null -> p.list("children").flatMap { it.list("children") }.map { it.s("code") }.toSet()
        else -> db.regions.flatMap { it.list("children") }.flatMap { it.list("children") }.map { it.s("code") }.toSet()
    }
    val type = req.i("mpkschool")
    val schools = db.schools.filter {
        it.s("acode") in areaCodes && (type == 0 || it.i("type") == type) && (title.isEmpty() || it.s("school_name").contains(title))
    }.map {
        db.obj("id" to it.i("school_id"), "sort" to it.i("school_id"), "school_id" to it.i("school_id"),
            "school_name" to it.s("school_name"), "code" to it.s("acode"), "name" to it.s("school_name"))
    }
    val size = 20
    return db.obj("count" to db.pages(schools.size, size), "data" to level.mapIndexed { i, o -> region(o, i) },
        "school" to db.slice(schools, req.page, size))
}

/** Region names of a code: province, city and area, as users and schools carry them. */
fun regionNames(db: Store, acode: String): Triple<String, String, String> {
    for (p in db.regions) for (c in p.list("children")) for (a in c.list("children")) {
        if (a.s("code") == acode) return Triple(p.s("name"), c.s("name"), a.s("name"))
    }
    return Triple("", "", "")
}
