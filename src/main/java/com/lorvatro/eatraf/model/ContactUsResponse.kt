/*
 * Contact-us response that keeps only the Status from the reply.
 */
package com.lorvatro.eatraf.model

class ContactUsResponse(val status: Status)
