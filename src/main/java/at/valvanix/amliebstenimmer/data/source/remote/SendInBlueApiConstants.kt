package at.valvanix.amliebstenimmer.data.source.remote

/**
 * Names and numbers here must match the SendInBlue API exactly, because changing a value changes
 * what goes over the wire.
 */
object SendInBlueApiConstants {

	// ################################################################################################
	// Params of the SendInBlue requests
	// ################################################################################################
	object Params {

		/**
		 * Sent as an HTTP header name, not as a JSON body field.
		 */
		const val API_KEY = "api-key"

		// ------   General   ------  //
		const val EMAIL = "email"

		// ------   For Subscriptions  ------  //
		const val LIST_IDS = "listIds"
		/**
		 * These names sit beside EMAIL in a subscription body, so each must match the remote field
		 * name exactly.
		 */
		const val UPDATE_ENABLED = "updateEnabled"
		const val ATTRIBUTES = "attributes"
		const val ATTRIBUTES_FNAME = "FNAME"
		const val ATTRIBUTES_LNAME = "LNAME"

	}
	// ################################################################################################
	// Endpoints of the SendInBlue requests
	// ################################################################################################
	object Methods {

		// ------   Data  ------  //
		const val CONTACTS = "contacts/"

	}

	// ################################################################################################
	// Values of SendInBlue that are used in this App
	// ################################################################################################
	object Values {

		// SendInBlue-List ID for all addresses that have registred for the newsletter
		const val LIST_ID_HOME = 6

		// SendInBlue-List ID for all addresses that have registred for the GLUTENFREE-newsletter
		const val LIST_ID_GLUTENFREE = 11
	}

}
