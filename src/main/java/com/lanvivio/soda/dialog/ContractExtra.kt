/*
 * Value holder carrying text, an email address and a subject as an ActivityExtra.
 */
package com.lanvivio.soda.dialog

data class ContractExtra(val text: String, val email: String, val subject: String) : ActivityExtra
