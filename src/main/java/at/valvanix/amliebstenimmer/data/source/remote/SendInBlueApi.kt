package at.valvanix.amliebstenimmer.data.source.remote

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 *  Service for all REST-calls to the SendInBlue server. Provides calls that are used to subscribe
 *  Customers of this app to a newsletter that is managed by SendInBlue.
 *
 */
interface SendInBlueApi {

	/**
	 * The key is passed on every call as a header. The path is relative, so Retrofit resolves it
	 * against its configured base URL.
	 */
	@POST(SendInBlueApiConstants.Methods.CONTACTS)
	fun subscribeToNewsletter(
			@Header(SendInBlueApiConstants.Params.API_KEY) sendinblueApiKey: String,
			@Body body: NewsletterSubscriptionBody): Call<ResponseBody>

}
