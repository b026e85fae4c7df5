/*
 * Carries the one parameter of the titles request: a preferred title id.
 */
package se.synenia.domain.model.net.jsonrpc

class TitlesRequestParams(val preferredTitleId: Int)
