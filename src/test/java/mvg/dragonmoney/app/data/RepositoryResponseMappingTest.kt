/*
 * Checks how repositories turn HTTP replies into BaseResponse by running the real repository
 * classes over the app's Retrofit from Koin. An OkHttp interceptor answers every request with a
 * canned status code and body. The mutable code and body fields are read at request time, so each
 * test sets them just before its call; createLoan does both for the loan endpoint. The cases are:
 * success with and without a body, field errors, plain error codes, a lost connection, an
 * unparsable code, language selection and the 403 sign-out.
 */
package mvg.dragonmoney.app.data

import java.io.IOException
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.data.api.LoansApi
import mvg.dragonmoney.app.data.api.LocalizationAndSettingsApi
import mvg.dragonmoney.app.data.models.http.AuthType
import mvg.dragonmoney.app.data.models.http.CreateLoanError
import mvg.dragonmoney.app.data.models.http.CreateLoanModel
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordRequestModel
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.data.repository.loansRepository.LoansRepositoryImpl
import mvg.dragonmoney.app.data.repository.localizationRepository.LocalizationAndSettingsRepositoryImpl
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.auth.AuthActivity
import mvg.dragonmoney.app.presentation.ui.loans.LoanStatusType
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.testing.AppTest
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/** How a repository turns an HTTP reply (or a failed request) into BaseResponse, through the app's own Retrofit set-up. */
class RepositoryResponseMappingTest : AppTest() {

    /**
     * The interceptor reads these on every request, not when the client is built, so changing them
     * between calls changes the next reply.
     */
    private var code = 200
    private var body = ""

    // The app's Retrofit (converter, JSON settings), answering with the canned code and body; a
    // negative code fails the request as a lost connection does.
    private val retrofit by lazy {
        // The interceptor never calls chain.proceed, so no request leaves the process; the reply
        // is tied to the request Retrofit sent so the two can be matched.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            if (code < 0) throw IOException("offline")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message("canned").body(body.toResponseBody()).build()
        }.build()
        // newBuilder keeps the Koin Retrofit's base URL and converters and swaps only the client,
        // so the JSON parsing under test is the app's own.
        GlobalContext.get().get<Retrofit>().newBuilder().client(client).build()
    }
    /**
     * Lazy, so Koin is first read when a test runs rather than when the test class is constructed.
     */
    private val repository by lazy { LoansRepositoryImpl(retrofit.create(LoansApi::class.java)) }

    /**
     * Stores the reply before the call so the interceptor serves it; e.g. createLoan(404) answers
     * 404 with body "{}".
     */
    private fun createLoan(code: Int, body: String = "{}") = run {
        this.code = code
        this.body = body
        runBlocking { repository.createLoans(CreateLoanModel("5000", "2027-01-10T12:00:00", listOf(1L), null)) }
    }

    @Test
    fun repliesMapToSuccessFieldErrorsOrError() {
        // The unknown "extra" key is tolerated, and the status string "new" maps to
        // LoanStatusType.NEW.
        val loan = createLoan(201, """{"id":7,"amount":5000,"term_date":"2027-01-10T12:00:00Z","status":"new","extra":1}""")
        assertEquals(LoanStatusType.NEW, (loan as BaseResponse.Success).data.status)

        // A success code with an empty body is an Error carrying this message, not a Success with
        // no data.
        assertEquals(BaseResponse.Error("Response body cannot be empty"), createLoan(204, ""))
        // A 400 body is parsed into CreateLoanError's fields, and its unknown key is ignored.
        assertEquals(
            BaseResponse.ErrorData(CreateLoanError(amount = listOf("amount_too_large"))),
            createLoan(400, """{"amount":["amount_too_large"],"unknown":true}""")
        )
        // Other failure codes give an Error with its default arguments and no field errors.
        assertEquals(BaseResponse.Error(), createLoan(404))
        assertEquals(BaseResponse.Error(), createLoan(500))
    }

    @Test
    fun failedRequestOrUnreadableCodeIsAnError() {
        // A negative code makes the interceptor throw IOException, and its message "offline"
        // becomes the Error's message.
        code = -1
        assertEquals(BaseResponse.Error("offline"), runBlocking { repository.getLoans() })
        // "12a" is not a number; the parse failure's message is returned as the Error rather than
        // thrown.
        val reset = VerifyResetPasswordRequestModel("user@example.com", "12a", AuthType.EMAIL)
        assertEquals(
            BaseResponse.Error("For input string: \"12a\""),
            runBlocking { GlobalContext.get().get<IAuthRepository>().verifyResetPassword(reset) }
        )
    }

    @Test
    fun disabledLanguageListedFirstIsNotSelected() {
        // The first language is disabled, so the selection must skip it and settle on "en".
        body = """[{"name":"Off","tag":"xx","is_enabled":false},{"name":"English","tag":"en","is_enabled":true}]"""
        val koin = GlobalContext.get()
        val api = retrofit.create(LocalizationAndSettingsApi::class.java)
        // Only the API is canned; the three other dependencies come from Koin.
        runBlocking { LocalizationAndSettingsRepositoryImpl(api, koin.get(), koin.get(), koin.get()).getAvailableLanguage() }
        assertEquals("en", runBlocking { DataStoreUtils.getSelectedLanguage()?.tag })
    }

    @Test
    fun forbiddenReplySignsOutDropsThePushTokenAndOpensTheAuthScreen() {
        runBlocking {
            // A stored session and push token, so the test can see that both are cleared.
            DataStoreUtils.setUserState(UserState.Logged("token-1"))
            DataStoreUtils.setPushToken("push-1")
        }
        // 403 maps to Error("Unauthorized") and also starts the sign-out.
        assertEquals(BaseResponse.Error("Unauthorized"), createLoan(403))

        // The sign-out runs on the main looper and opens the auth screen once the state is stored.
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // The activity start is recorded asynchronously, so the test polls for it before reading
        // it.
        waitUntil(what = "AuthActivity") { application.peekNextStartedActivity() != null }
        assertEquals(AuthActivity::class.java.name, application.nextStartedActivity.component?.className)
        // After sign-out the state is NotLogged, and both tokens read back as empty strings.
        assertEquals(UserState.NotLogged, runBlocking { DataStoreUtils.getUserState() })
        assertEquals("", runBlocking { DataStoreUtils.getAuthToken() })
        assertEquals("", runBlocking { DataStoreUtils.getPushToken() })
    }
}
