package com.melvitra.support.webservices;

/**
 * Base of the models that the envelopes carry in their detail and list fields.
 */
public class ApiModel {
}
