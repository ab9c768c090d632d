/*
 * Account calls against the server, each a single JSON post that returns either the account as the
 * server sees it or a success flag.
 */
package renrevik.common.fundamental.service

import kotlinx.serialization.Serializable

/**
 * Registration binds the account to the device ID as well as the mobile number; plain login sends
 * no device ID.
 */
@Serializable
data class RegisterRequest(val packageName: String, val uniquely: String, val mobile: String, val password: String)

@Serializable
data class LoginRequest(val packageName: String, val mobile: String, val password: String)

@Serializable
data class FakeLoginRequest(val packageName: String, val uniquely: String)

/**
 * A null password is sent as an explicit JSON null, since ServiceClient's Json keeps null fields.
 */
@Serializable
data class DeleteAccountRequest(val packageName: String, val mobile: String, val password: String?)

/**
 * The account as the server answers it; vip is the server's word.
 */
@Serializable
data class UserReply(val mobile: String, val vip: Boolean)

object UserService {
    suspend fun register(packageName: String, uniquely: String, mobile: String, password: String): UserReply =
        ServiceClient.post("/user/register", RegisterRequest(packageName, uniquely, mobile, password))

    suspend fun login(packageName: String, mobile: String, password: String): UserReply =
        ServiceClient.post("/user/login", LoginRequest(packageName, mobile, password))

    /**
     * Logs in with the device id alone; the server keeps one account per device.
     */
    suspend fun fakeLogin(packageName: String, uniquely: String): UserReply =
        ServiceClient.post("/user/fake-login", FakeLoginRequest(packageName, uniquely))

    /**
     * Returns only the success flag; this call changes no local account state.
     */
    suspend fun deleteAccount(packageName: String, mobile: String, password: String?): SuccessReply =
        ServiceClient.post("/user/delete", DeleteAccountRequest(packageName, mobile, password))
}
