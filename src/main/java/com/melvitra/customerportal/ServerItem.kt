package com.melvitra.customerportal

/**
 * An item of a server list whose type the deserializer does not know.
 */
class ServerItem : ApiModel()
