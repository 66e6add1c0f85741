package at.valvanix.amliebstenimmer.domain.sendinblue

import at.valvanix.amliebstenimmer.application.ReschApplication

import com.melvitra.support.domain.UseCase

/**
 * This UseCase executes the RegisterForNewsletter-Request.
 * It registers the given e-mail address and name for the selected newsletters
 * and reports the response code and error message to the callback.
 */
class RegisterForNewsletter :
		UseCase<RegisterForNewsletter.RequestValues, RegisterForNewsletter.ResponseValues>() {

	override fun executeUseCase(requestValues: RequestValues) {
		// Inside with(...) and the callback lambda, this is the repository, so the use case is
		// captured first.
		val useCase = this

		// Perform Request to Retrofit-Repository
		with(ReschApplication.get().repository()) {
			registerForNewsletter(
					requestValues.email,
					requestValues.firstName,
					requestValues.lastName,
					requestValues.newsletterAccepted,
					requestValues.newsletterGlutenfreeAccepted) { result ->
				// Construct response value
				val response = ResponseValues(
						result.responseCode(),
						result.errorMessage())

				// Both branches pass the same ResponseValues, so errorCode carries the response
				// code even on success.
				if (result.rangeSuccess()) {
					useCase.useCaseCallback.onSuccess(response)
				} else {
					useCase.useCaseCallback.onError(response)
				}
			}
		}
	}


	data class RequestValues(
			val email: String,
			val firstName: String,
			val lastName: String,
			val newsletterAccepted: Boolean,
			val newsletterGlutenfreeAccepted: Boolean
	) : UseCase.RequestValues


	/**
	 * Both fields default to null.
	 */
	data class ResponseValues(
			var errorCode: Int? = null,
			var errorMessage: String? = null
	) : UseCase.ResponseValues

}
