/*
 * Stands in for the shop's backend (BaseApi.HOST), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers every path of BaseApi under /api/ with HTTP 200 and
 * the envelope the app reads ({code, message, data}; 200 = success, the other codes as Utl and the
 * presenters read them). Users, tokens, addresses, orders, reviews and stock are kept in memory
 * while it runs; categories, vendors, products, provinces, districts and wards come from the
 * classpath resource stub/backend/catalogue.json. SMS codes belong to the sign-in stand-in: any
 * verification id with a six-digit code is accepted.
 *
 * In a JVM: BackendServer.start(0) -> .port, .baseUrl ("http://127.0.0.1:<port>/api/"), .stop().
 * By itself: main(<port>) prints the base URL and runs until killed.
 */
package stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {

    private val shop = Shop(Catalogue.load())

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val request = Request.read(exchange)
            synchronized(shop) { shop.route(request) }
        } catch (e: ApiError) {
            Reply(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            Reply(500, e.toString(), null)
        }
        val envelope = obj("code" to reply.code, "message" to reply.message, "data" to reply.data)
        val bytes = envelope.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.httpStatus, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun start(port: Int): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            val server = BackendServer(http, pool)
            http.executor = pool
            http.createContext("/api/") { server.handle(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println(server.baseUrl)
            Thread.currentThread().join()
        }
    }
}

/* ============================== envelope, request, json helpers ============================== */

/** Every answer is HTTP 200 except a path BaseApi does not have. */
private class Reply(val code: Int, val message: String, val data: JsonElement?, val httpStatus: Int = 200)

private class ApiError(val code: Int, message: String) : Exception(message)

private fun ok(data: JsonElement?) = Reply(200, "Thành công", data ?: JsonNull.INSTANCE)

private fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((key, value) in pairs) when (value) {
        null -> {}
        is JsonElement -> add(key, value)
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Date -> addProperty(key, formatDate(value))
        is Iterable<*> -> add(key, arr(value))
        else -> error("no json for $value")
    }
}

private fun arr(items: Iterable<*>): JsonArray = JsonArray().apply { items.forEach { add(it as JsonElement) } }

/** One page of [list]: page (1-based) with pageSize or limit (default 10), or an explicit offset. */
private fun <T> page(list: List<T>, r: Request): List<T> {
    val size = (r.query["pageSize"] ?: r.query["limit"])?.toIntOrNull()?.takeIf { it > 0 } ?: 10
    val offset = r.query["offset"]?.toIntOrNull()
        ?: ((r.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * size
    return list.drop(offset).take(size)
}

private class Part(val fileName: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

private class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val body: JsonObject,
    val parts: Map<String, Part>,
    val authorization: String?
) {
    /** A body (or query) field as text; numbers come back as their text. */
    fun str(key: String): String? {
        val e = body[key]
        if (e != null && e.isJsonPrimitive) return e.asString
        return query[key]
    }

    fun int(key: String): Int? = body[key]?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
        if (it.isNumber) it.asNumber.toInt() else it.asString.toDoubleOrNull()?.toInt()
    } ?: query[key]?.toIntOrNull()

    /** A field the app sends as a JSON string (e.g. Gson().toJson(list)), or as plain JSON. */
    fun json(key: String): JsonElement? {
        val e = body[key] ?: return null
        return if (e.isJsonPrimitive && e.asJsonPrimitive.isString) {
            try { JsonParser.parseString(e.asString) } catch (x: Exception) { throw ApiError(400, "Dữ liệu $key không hợp lệ") }
        } else e
    }

    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "Thiếu trường $key")

    companion object {
        fun read(exchange: HttpExchange): Request {
            val raw = exchange.requestBody.use { it.readBytes() }
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            var body = JsonObject()
            var parts: Map<String, Part> = emptyMap()
            if (type.startsWith("multipart/form-data", true)) {
                parts = parseMultipart(raw, type)
            } else if (raw.isNotEmpty()) {
                val parsed = JsonParser.parseString(String(raw, Charsets.UTF_8))
                if (parsed.isJsonObject) body = parsed.asJsonObject
            }
            val query = LinkedHashMap<String, String>()
            exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
                val key = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                query[key] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            return Request(exchange.requestMethod.uppercase(), exchange.requestURI.path, query, body, parts,
                exchange.requestHeaders.getFirst("authorization"))
        }

        /** multipart/form-data: each part's name (and filename for files) from its Content-Disposition. */
        private fun parseMultipart(raw: ByteArray, contentType: String): Map<String, Part> {
            val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
            if (boundary.isEmpty()) throw ApiError(400, "Thiếu boundary")
            // ISO-8859-1 keeps one char per byte, so file bytes survive the split unchanged
            val text = String(raw, Charsets.ISO_8859_1)
            val out = LinkedHashMap<String, Part>()
            for (chunk in text.split("--$boundary").drop(1)) {
                if (chunk.startsWith("--")) break
                val headerEnd = chunk.indexOf("\r\n\r\n")
                if (headerEnd < 0) continue
                val disposition = chunk.substring(0, headerEnd).lines()
                    .firstOrNull { it.startsWith("content-disposition", true) } ?: continue
                val name = Regex("(?<![A-Za-z])name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
                out[name] = Part(fileName, content.toByteArray(Charsets.ISO_8859_1))
            }
            return out
        }
    }
}

/* ============================== catalogue (from catalogue.json) ============================== */

private class Catalogue(root: JsonObject) {
    private val provinceObjects = root.getAsJsonArray("provinces").map { it.asJsonObject }
    val provinces: List<JsonObject> = provinceObjects.map { item(it) }
    val districtsOf = HashMap<Int, List<JsonObject>>()
    val wardsOf = HashMap<Int, List<JsonObject>>()
    private val provinceOfDistrict = HashMap<Int, Int>()
    private val districtOfWard = HashMap<Int, Int>()
    val categories: List<JsonObject> = root.getAsJsonArray("categories").map { it.asJsonObject }
    val vendors: Map<String, JsonObject> = root.getAsJsonArray("vendors").map { it.asJsonObject }.associateBy { it["_id"].asString }
    val products: Map<String, JsonObject> = root.getAsJsonArray("products").map { it.asJsonObject }.associateBy { it["_id"].asString }
    val qgAccounts: List<JsonObject> = root.getAsJsonArray("qg_accounts").map { it.asJsonObject }

    init {
        for (p in provinceObjects) {
            val districts = p.getAsJsonArray("districts").map { it.asJsonObject }
            districtsOf[p["id"].asInt] = districts.map { item(it) }
            for (d in districts) {
                provinceOfDistrict[d["id"].asInt] = p["id"].asInt
                val wards = d.getAsJsonArray("wards").map { it.asJsonObject }
                wardsOf[d["id"].asInt] = wards.map { item(it) }
                wards.forEach { districtOfWard[it["id"].asInt] = d["id"].asInt }
            }
        }
    }

    private fun item(o: JsonObject) = obj("id" to o["id"].asInt, "name" to o["name"].asString)

    private fun province(id: Int) = provinces.first { it["id"].asInt == id }
    private fun district(id: Int) = districtsOf.values.flatten().first { it["id"].asInt == id }
    private fun ward(id: Int) = wardsOf.values.flatten().first { it["id"].asInt == id }

    /** Province, district and ward as ItemAddress objects, checked to nest inside each other. */
    fun place(provinceId: Int?, districtId: Int?, wardId: Int?): Triple<JsonObject, JsonObject, JsonObject> {
        if (provinceId == null || districtId == null || wardId == null || provinceOfDistrict[districtId] != provinceId ||
            districtOfWard[wardId] != districtId) throw ApiError(400, "Địa chỉ không hợp lệ")
        return Triple(province(provinceId), district(districtId), ward(wardId))
    }

    fun category(id: String?) = categories.firstOrNull { it["_id"].asString == id }

    fun vendorAdministrative(v: JsonObject): JsonObject {
        val a = v.getAsJsonObject("administrative")
        val (p, d, w) = place(a["province"].asInt, a["district"].asInt, a["ward"].asInt)
        return obj("_id" to "adm-" + v["_id"].asString, "province" to p, "district" to d, "ward" to w,
            "phone_number" to v["phone"].asString, "street" to a["street"].asString, "full_name" to v["name"].asString,
            "default" to true)
    }

    companion object {
        fun load(): Catalogue {
            val stream = Catalogue::class.java.classLoader.getResourceAsStream("stub/backend/catalogue.json")
                ?: error("stub/backend/catalogue.json is not on the classpath")
            return Catalogue(JsonParser.parseString(stream.use { String(it.readBytes(), Charsets.UTF_8) }).asJsonObject)
        }
    }
}

/* ============================== state ============================== */

private class User(val id: String, var phone: String, var password: String?, var fullName: String?) {
    var email: String? = null
    var address: String? = null
    var dob: Date? = null
    var avatar: String? = null
    var googleId: String? = null
    var facebookId: String? = null
    var qgUid: String? = null
    var deviceToken: String? = null
    var defaultAddress: String? = null
}

private class Address(val id: String, val userId: String, val province: JsonObject, val district: JsonObject,
                      val ward: JsonObject, val phone: String, val street: String, val fullName: String)

private class OrderLine(val id: String, val productId: String, val quantity: Int, val total: Int)

private class Order(val id: String, val code: String, val userId: String, val vendorId: String, val fullName: String,
                    val phone: String, val street: String, val administrative: JsonObject, val lines: List<OrderLine>,
                    val productsPrice: Int, val shipPrice: Int, var status: Int, val created: Date)

private class Review(val id: String, val productId: String, val userId: String, val content: String,
                     val rating: Float, val created: Date)

/** Order status ids as the app reads them: only 0 (pending) can be cancelled by the customer. */
private const val STATUS_PENDING = 0
private const val STATUS_CUSTOMER_CANCELLED = 2
private val STATUS_NAMES = mapOf(STATUS_PENDING to "Chờ duyệt", STATUS_CUSTOMER_CANCELLED to "Khách hàng đã huỷ")

private class Shop(private val catalogue: Catalogue) {
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, String>()
    private val addresses = ArrayList<Address>()
    private val orders = ArrayList<Order>()
    private val reviews = ArrayList<Review>()
    private val stock = HashMap<String, Int>().apply {
        catalogue.products.forEach { (id, p) -> put(id, p["amount"]?.asInt ?: 0) }
    }
    private var counter = 0

    private fun nextId(prefix: String) = prefix + (++counter).toString().padStart(5, '0')

    fun route(r: Request): Reply {
        val path = r.path.removePrefix("/api/").trimEnd('/')
        val seg = path.split('/')
        return when {
            r.method == "POST" && path == "user/register" -> register(r)
            r.method == "POST" && path == "user/loginWithPhone" -> loginWithPhone(r)
            r.method == "POST" && path == "user/loginWithGoogle" -> loginSocial(r, google = true)
            r.method == "POST" && path == "user/loginWithFacebook" -> loginSocial(r, google = false)
            r.method == "POST" && path == "user/loginWithQgCode" -> loginWithQg(r)
            r.method == "POST" && path == "user/checkPhone" -> ok(JsonPrimitive(userByPhone(r.need("phone")) != null))
            r.method == "POST" && path == "user/changePassword" -> changePassword(r)
            r.method == "POST" && path == "user/forgotPassword" -> forgotPassword(r)
            r.method == "POST" && path == "user/updateProfile" -> updateProfile(r)
            r.method == "POST" && path == "user/updateDeviceInfo" -> updateDeviceInfo(r)
            r.method == "GET" && path == "user/addresses" -> ok(arr(addressesOf(user(r)).map { addressJson(it) }))
            r.method == "GET" && path == "user/addressDefault" -> addressDefault(r)
            r.method == "POST" && path == "user/setAddressDefault" -> setAddressDefault(r)
            r.method == "POST" && path == "user/addAddress" -> addAddress(r)
            r.method == "POST" && path == "user/product/review" -> addReview(r)
            r.method == "POST" && path == "order" -> placeOrder(r)
            r.method == "GET" && path == "order" -> listOrders(r)
            r.method == "POST" && path == "order/customer_cancel" -> cancelOrder(r)
            r.method == "GET" && seg.size == 2 && seg[0] == "order" -> ok(orderJson(ownOrder(user(r), seg[1])))
            r.method == "GET" && path == "public/products" -> listProducts(r)
            r.method == "GET" && path == "public/product/getReviews" -> listReviews(r)
            r.method == "GET" && path == "public/product/categories" -> ok(arr(catalogue.categories))
            r.method == "GET" && seg.size == 3 && seg[0] == "public" && seg[1] == "product" -> ok(productJson(product(seg[2])))
            r.method == "GET" && path == "public/scan" -> scan(r)
            r.method == "GET" && path == "public/vendors" -> listVendors(r)
            r.method == "GET" && seg.size == 3 && seg[0] == "public" && seg[1] == "vendor" -> ok(vendorJson(vendor(seg[2]), false))
            r.method == "POST" && path == "viettelpost/getPrice" -> shipPrice(r)
            r.method == "GET" && path == "viettelpost/provinces" -> ok(arr(catalogue.provinces))
            r.method == "GET" && seg.size == 3 && seg[0] == "viettelpost" && seg[1] == "districts" ->
                ok(arr(seg[2].toIntOrNull()?.let { catalogue.districtsOf[it] } ?: emptyList<JsonObject>()))
            r.method == "GET" && seg.size == 3 && seg[0] == "viettelpost" && seg[1] == "listWards" ->
                ok(arr(seg[2].toIntOrNull()?.let { catalogue.wardsOf[it] } ?: emptyList<JsonObject>()))
            else -> Reply(404, "Không có đường dẫn ${r.method} ${r.path}", null, 404)
        }
    }

    /* ---------------------------------- users ---------------------------------- */

    private fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone }

    /** The user of the token in the authorization header ("Bearer <token>" or the bare token). */
    private fun user(r: Request): User {
        val id = tokenOf(r)?.let { tokens[it] } ?: throw ApiError(401, "Phiên đăng nhập không hợp lệ")
        return users.getValue(id)
    }

    private fun tokenOf(r: Request) = r.authorization?.trim()?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }

    private fun newToken(user: User): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return token
    }

    private fun profileJson(user: User, token: String?) = obj(
        "id" to user.id, "full_name" to user.fullName, "phone" to user.phone, "avatar" to user.avatar,
        "email" to user.email, "address" to user.address, "dob" to user.dob, "token" to token)

    private fun login(user: User) = ok(profileJson(user, newToken(user)))

    /** The SMS code check of the sign-in stand-in: any verification id with a six-digit code. */
    private fun checkSmsCode(verificationId: String?, code: String?) {
        if (verificationId.isNullOrBlank() || code == null || !Regex("\\d{6}").matches(code))
            throw ApiError(400, "Mã xác thực không đúng")
    }

    private fun createUser(phone: String, password: String?, fullName: String?): User {
        if (userByPhone(phone) != null) throw ApiError(100, "Số điện thoại đã được đăng ký")
        return User(nextId("u"), phone, password, fullName).also { users[it.id] = it }
    }

    private fun register(r: Request): Reply {
        checkSmsCode(r.str("verification_id"), r.str("code"))
        val password = r.need("password")
        if (password.length < 6) throw ApiError(400, "Mật khẩu phải có ít nhất 6 ký tự")
        return login(createUser(r.need("phone"), password, r.str("full_name")))
    }

    private fun loginWithPhone(r: Request): Reply {
        val user = userByPhone(r.need("phone"))
        val password = r.need("password")
        if (user == null || user.password.isNullOrEmpty() || user.password != password)
            throw ApiError(301, "Số điện thoại hoặc mật khẩu không đúng")
        return login(user)
    }

    /**
     * Google sends the ID token, Facebook the access token. A Google ID token is a JWT whose payload
     * names the account (sub, name, email); any other token is itself the account key. Without a
     * linked user the answer is code 101 with a profile that has no token, so the app asks for
     * registration; the app then sends the token again with phone, full_name and the SMS code.
     */
    private fun loginSocial(r: Request, google: Boolean): Reply {
        val accessToken = r.need("access_token")
        val claims = jwtClaims(accessToken)
        val key = claims?.get("sub")?.asString ?: accessToken
        val name = claims?.get("name")?.asString
        val email = claims?.get("email")?.asString
        fun linkedId(u: User) = if (google) u.googleId else u.facebookId
        users.values.firstOrNull { linkedId(it) == key }?.let { return login(it) }
        if (r.str("code") == null) {
            val unlinked = obj("full_name" to name, "email" to email)
            return Reply(101, "Tài khoản chưa liên kết số điện thoại", unlinked)
        }
        checkSmsCode(r.str("verification_id"), r.str("code"))
        val phone = r.need("phone")
        val user = userByPhone(phone)?.also {
            if (linkedId(it) != null) throw ApiError(102, "Số điện thoại đã liên kết tài khoản khác")
        } ?: createUser(phone, null, r.str("full_name") ?: name)
        if (user.email == null) user.email = email
        if (google) user.googleId = key else user.facebookId = key
        return login(user)
    }

    private fun jwtClaims(token: String): JsonObject? {
        val pieces = token.split('.')
        if (pieces.size != 3) return null
        return try {
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(pieces[1]), Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    /** QG accounts come from the catalogue; the first login links (or creates) the shop user. */
    private fun loginWithQg(r: Request): Reply {
        val uid = r.need("uid")
        val account = catalogue.qgAccounts.firstOrNull { it["uid"].asString == uid && it["password"].asString == r.str("password") }
            ?: throw ApiError(301, "Mã QG hoặc mật khẩu không đúng")
        val user = users.values.firstOrNull { it.qgUid == uid }
            ?: (userByPhone(account["phone"].asString) ?: createUser(account["phone"].asString, null, account["full_name"].asString)).also {
                it.qgUid = uid
                if (it.email == null) it.email = account["email"]?.asString
            }
        return login(user)
    }

    private fun changePassword(r: Request): Reply {
        val user = user(r)
        if ((user.password ?: "") != (r.str("old_password") ?: "")) throw ApiError(302, "Mật khẩu cũ không đúng")
        val newPassword = r.need("new_password")
        if (newPassword.length < 6) throw ApiError(400, "Mật khẩu phải có ít nhất 6 ký tự")
        user.password = newPassword
        return ok(profileJson(user, tokenOf(r)))
    }

    /** After the SMS check: a token for the account and its current password, for changePassword. */
    private fun forgotPassword(r: Request): Reply {
        checkSmsCode(r.str("verification_id"), r.str("otp"))
        val user = userByPhone(r.need("phone")) ?: throw ApiError(404, "Số điện thoại chưa được đăng ký")
        return ok(obj("token" to newToken(user), "old_password" to (user.password ?: "")))
    }

    private fun updateProfile(r: Request): Reply {
        val user = user(r)
        r.parts["full_name"]?.let { user.fullName = it.text }
        r.parts["email"]?.let { user.email = it.text }
        r.parts["address"]?.let { user.address = it.text }
        r.parts["dob"]?.let { user.dob = parseDate(it.text) ?: throw ApiError(400, "Ngày sinh không hợp lệ") }
        r.parts.values.firstOrNull { it.fileName != null && it.bytes.isNotEmpty() }?.let {
            // the app builds the image URL itself from this file name
            val ext = it.fileName!!.substringAfterLast('.', "jpg").lowercase()
            user.avatar = "${user.id}-${nextId("avatar")}.$ext"
        }
        return ok(profileJson(user, tokenOf(r)))
    }

    /** The app sends the birthday as Date.toString(); the others are accepted too. */
    private fun parseDate(text: String): Date? {
        text.trim().toLongOrNull()?.let { return Date(it) }
        for (pattern in listOf("EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy")) {
            try {
                return SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text.trim())
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun updateDeviceInfo(r: Request): Reply {
        val user = user(r)
        user.deviceToken = r.str("device_token") ?: r.str("token") ?: throw ApiError(400, "Thiếu trường device_token")
        return ok(obj("device_token" to user.deviceToken))
    }

    /* ---------------------------------- addresses ---------------------------------- */

    private fun addressesOf(user: User) = addresses.filter { it.userId == user.id }

    private fun addressJson(a: Address) = obj(
        "_id" to a.id, "province" to a.province, "district" to a.district, "ward" to a.ward,
        "phone_number" to a.phone, "street" to a.street, "full_name" to a.fullName,
        "default" to (users[a.userId]?.defaultAddress == a.id))

    private fun addressDefault(r: Request): Reply {
        val user = user(r)
        val address = addressesOf(user).firstOrNull { it.id == user.defaultAddress }
            ?: throw ApiError(404, "Chưa có địa chỉ mặc định")
        return ok(addressJson(address))
    }

    private fun setAddressDefault(r: Request): Reply {
        val user = user(r)
        val address = addressesOf(user).firstOrNull { it.id == r.str("address_id") }
            ?: throw ApiError(404, "Không tìm thấy địa chỉ")
        user.defaultAddress = address.id
        return ok(addressJson(address))
    }

    /** province, district and ward come as JSON strings of ItemAddress ({id, name}). */
    private fun addAddress(r: Request): Reply {
        val user = user(r)
        fun id(key: String) = r.json(key)?.takeIf { it.isJsonObject }?.asJsonObject?.get("id")?.asInt
        val (province, district, ward) = catalogue.place(id("province"), id("district"), id("ward"))
        val address = Address(nextId("a"), user.id, province, district, ward, r.str("phone_number") ?: "",
            r.need("street"), r.need("full_name"))
        addresses.add(address)
        if (user.defaultAddress == null) user.defaultAddress = address.id
        return ok(addressJson(address))
    }

    /* ---------------------------------- catalogue answers ---------------------------------- */

    private fun product(id: String?) = id?.let { catalogue.products[it] } ?: throw ApiError(404, "Không tìm thấy sản phẩm")

    private fun vendor(id: String?) = id?.let { catalogue.vendors[it] } ?: throw ApiError(404, "Không tìm thấy nhà cung cấp")

    private fun vendorJson(v: JsonObject, withProducts: Boolean): JsonObject {
        val o = v.deepCopy()
        o.add("administrative", catalogue.vendorAdministrative(v))
        if (withProducts) o.add("products", arr(productsOf(v["_id"].asString).take(5).map { productJson(it) }))
        return o
    }

    private fun productsOf(vendorId: String) = catalogue.products.values.filter { it["vendor"].asString == vendorId }

    /** Catalogue product with its category, vendor, stock and the average of its reviews. */
    private fun productJson(p: JsonObject): JsonObject {
        val o = p.deepCopy()
        val id = p["_id"].asString
        o.remove("qr")
        o.remove("nfc")
        o.add("category", catalogue.category(p["category"].asString))
        val v = vendor(p["vendor"].asString)
        o.add("vendor", vendorJson(v, false))
        o.addProperty("vendor_name", v["name"].asString)
        o.addProperty("amount", stock[id] ?: 0)
        val ratings = reviews.filter { it.productId == id }.map { it.rating }
        if (ratings.isNotEmpty()) o.addProperty("rating", ratings.average().toFloat())
        return o
    }

    private fun listProducts(r: Request): Reply {
        val categoryId = r.query["category_id"]
        val vendorId = r.query["vendor_id"]
        val all = catalogue.products.values.filter {
            (categoryId == null || it["category"].asString == categoryId) && (vendorId == null || it["vendor"].asString == vendorId)
        }
        return ok(obj("total" to all.size, "rows" to page(all, r).map { productJson(it) }))
    }

    private fun scan(r: Request): Reply {
        val qr = r.query["qr"]
        val nfc = r.query["nfc"]
        if (qr == null && nfc == null) throw ApiError(400, "Thiếu mã quét")
        val found = catalogue.products.values.firstOrNull {
            (qr != null && it["qr"]?.asString == qr) || (nfc != null && it["nfc"]?.asString == nfc)
        } ?: throw ApiError(404, "Không tìm thấy sản phẩm")
        return ok(productJson(found))
    }

    private fun listVendors(r: Request): Reply {
        val withProducts = r.query["includeProduct"] == "true"
        return ok(arr(page(catalogue.vendors.values.toList(), r).map { vendorJson(it, withProducts) }))
    }

    /* ---------------------------------- reviews ---------------------------------- */

    private fun reviewJson(review: Review) = obj(
        "_id" to review.id, "content" to review.content, "rating" to review.rating, "create_date" to review.created,
        "user" to users[review.userId]?.let { profileJson(it, null) })

    private fun listReviews(r: Request): Reply {
        val productId = product(r.query["product_id"])["_id"].asString
        val all = reviews.filter { it.productId == productId }.reversed()
        return ok(obj("total" to all.size, "rows" to page(all, r).map { reviewJson(it) }))
    }

    private fun addReview(r: Request): Reply {
        val user = user(r)
        val productId = product(r.str("product_id"))["_id"].asString
        val content = r.str("content")?.trim()
        if (content.isNullOrEmpty()) throw ApiError(400, "Nội dung đánh giá trống")
        val rating = r.str("rating")?.toFloatOrNull() ?: throw ApiError(400, "Thiếu điểm đánh giá")
        if (rating < 0f || rating > 5f) throw ApiError(400, "Điểm đánh giá phải từ 0 đến 5")
        val review = Review(nextId("r"), productId, user.id, content, rating, Date())
        reviews.add(review)
        return ok(reviewJson(review))
    }

    /* ---------------------------------- shipping and orders ---------------------------------- */

    /**
     * Ship price in VND: 15,000 base + 5,000 per started kg + 15,000 between provinces (5,000 between
     * districts of one province) + 0.5% of the goods' value, rounded up to 1,000.
     */
    private fun shipFee(weightGrams: Int, value: Int, senderProvince: Int?, senderDistrict: Int?,
                        receiverProvince: Int, receiverDistrict: Int): Int {
        val kg = maxOf(1, (weightGrams + 999) / 1000)
        val distance = when {
            senderProvince != receiverProvince -> 15000
            senderDistrict != receiverDistrict -> 5000
            else -> 0
        }
        val fee = 15000 + 5000 * kg + distance + value / 200
        return (fee + 999) / 1000 * 1000
    }

    private fun shipPrice(r: Request): Reply {
        val receiverProvince = r.int("RECEIVER_PROVINCE")
        val receiverDistrict = r.int("RECEIVER_DISTRICT")
        if (receiverProvince == null || receiverDistrict == null) throw ApiError(400, "Chưa có địa chỉ nhận hàng")
        val fee = shipFee(r.int("PRODUCT_WEIGHT") ?: 0, r.int("PRODUCT_PRICE") ?: 0, r.int("SENDER_PROVINCE"),
            r.int("SENDER_DISTRICT"), receiverProvince, receiverDistrict)
        return ok(obj("ship_price" to fee, "ship_type" to "VCN"))
    }

    /**
     * The cart body: products = JSON [{id, quantity}], receiver_* fields and receiver_administrative
     * = JSON Administrative. One order per vendor, priced from the catalogue; data is the new orders.
     */
    private fun placeOrder(r: Request): Reply {
        val user = user(r)
        val wanted = (r.json("products")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).map {
            val o = it.asJsonObject
            product(o["id"]?.asString) to (o["quantity"]?.asInt ?: 0)
        }
        if (wanted.isEmpty()) throw ApiError(400, "Giỏ hàng trống")
        val administrative = r.json("receiver_administrative")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw ApiError(400, "Chưa có địa chỉ nhận hàng")
        fun placeId(key: String) = administrative.getAsJsonObject(key)?.get("id")?.asInt
        val (province, district, ward) = catalogue.place(placeId("province"), placeId("district"), placeId("ward"))
        val counts = LinkedHashMap<String, Int>()
        for ((p, quantity) in wanted) {
            if (quantity <= 0) throw ApiError(400, "Số lượng không hợp lệ")
            counts[p["_id"].asString] = (counts[p["_id"].asString] ?: 0) + quantity
        }
        counts.forEach { (id, quantity) ->
            if ((stock[id] ?: 0) < quantity) throw ApiError(400, "Sản phẩm ${product(id)["name"].asString} không đủ hàng")
        }
        val receiver = administrative.deepCopy().apply {
            add("province", province); add("district", district); add("ward", ward)
        }
        val created = ArrayList<Order>()
        counts.keys.groupBy { product(it)["vendor"].asString }.forEach { (vendorId, productIds) ->
            val lines = productIds.map { id ->
                OrderLine(nextId("i"), id, counts.getValue(id), counts.getValue(id) * product(id)["price"].asInt)
            }
            val weight = lines.sumOf { it.quantity * (product(it.productId)["weight"]?.asInt ?: 0) }
            val value = lines.sumOf { it.total }
            val sender = vendor(vendorId).getAsJsonObject("administrative")
            val ship = shipFee(weight, value, sender["province"].asInt, sender["district"].asInt,
                province["id"].asInt, district["id"].asInt)
            val order = Order(nextId("o"), "DH" + (orders.size + 1).toString().padStart(6, '0'), user.id, vendorId,
                r.str("receiver_fullname") ?: "", r.str("receiver_phone") ?: "", r.str("receiver_address") ?: "",
                receiver, lines, value, ship, STATUS_PENDING, Date())
            lines.forEach { stock[it.productId] = stock.getValue(it.productId) - it.quantity }
            orders.add(order)
            created.add(order)
        }
        return ok(arr(created.map { orderJson(it) }))
    }

    private fun orderJson(o: Order) = obj(
        "_id" to o.id, "code" to o.code, "vendor" to vendorJson(vendor(o.vendorId), false), "full_name" to o.fullName,
        "receiver_phone_number" to o.phone, "receiver_address" to o.street, "receiver_administrative" to o.administrative,
        "products_price" to o.productsPrice, "ship_price" to o.shipPrice,
        "status" to obj("id" to o.status, "name" to STATUS_NAMES.getValue(o.status)), "createdDate" to o.created,
        "items" to o.lines.map {
            obj("_id" to it.id, "product" to productJson(product(it.productId)), "quantity" to it.quantity.toString(),
                "total" to it.total)
        })

    private fun ownOrder(user: User, id: String?) =
        orders.firstOrNull { it.id == id && it.userId == user.id } ?: throw ApiError(404, "Không tìm thấy đơn hàng")

    private fun listOrders(r: Request): Reply {
        val user = user(r)
        return ok(arr(page(orders.filter { it.userId == user.id }.reversed(), r).map { orderJson(it) }))
    }

    private fun cancelOrder(r: Request): Reply {
        val order = ownOrder(user(r), r.str("order_id"))
        if (order.status != STATUS_PENDING) throw ApiError(400, "Đơn hàng không thể huỷ")
        order.status = STATUS_CUSTOMER_CANCELLED
        order.lines.forEach { stock[it.productId] = (stock[it.productId] ?: 0) + it.quantity }
        return ok(orderJson(order))
    }
}
