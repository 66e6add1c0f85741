/*
 * Builds one Retrofit client per instance against the given base URL and sends one subscription
 * request per call. The chosen lists, the name and the API key go into that request, and the
 * asynchronous answer is turned into a single ReschRepository result for the caller.
 */
package at.valvanix.amliebstenimmer.data.source.remote

import at.valvanix.amliebstenimmer.data.ReschRepository
import at.valvanix.amliebstenimmer.data.source.SendInBlueDataSource
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Adds contacts to the SendInBlue newsletter lists. The result carries the HTTP code (201 when the
 * contact was created), or -1 when no response arrived.
 */
class SendInBlueRemoteDatasource(baseUrl: String, private val apiKey: String) : SendInBlueDataSource {

	private val api: SendInBlueApi = Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create())
			.baseUrl(baseUrl)
			.build()
			.create(SendInBlueApi::class.java)

	override fun registerForNewsletter(
			email: String,
			firstName: String,
			lastName: String,
			newsletterAccepted: Boolean,
			newsletterGlutenfreeAccepted: Boolean,
			result: ReschRepository.OnResult
	) {
		// With both flags false the list stays empty, and the request is still sent.
		val listIds = mutableListOf<Int>()
		if (newsletterAccepted) listIds.add(SendInBlueApiConstants.Values.LIST_ID_HOME)
		if (newsletterGlutenfreeAccepted) listIds.add(SendInBlueApiConstants.Values.LIST_ID_GLUTENFREE)

		api.subscribeToNewsletter(apiKey, NewsletterSubscriptionBody(email, firstName, lastName, listIds))
				.enqueue(object : Callback<ResponseBody> {
					override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
						// Every HTTP answer goes through withError, error codes included, so
						// callers decide success by the code alone.
						result.onResult(ReschRepository.ResultBuilder<Any>().withError(response.code(), response.message()).result())
					}

					override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
						// No HTTP answer came back, so the code is -1 and the message is the
						// exception's, which may be null.
						result.onResult(ReschRepository.ResultBuilder<Any>().withError(-1, t.message).result())
					}
				})
	}
}
