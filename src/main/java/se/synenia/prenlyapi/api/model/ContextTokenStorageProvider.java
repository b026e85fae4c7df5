package se.synenia.prenlyapi.api.model;

/**
 * Where the REST client keeps the context token between requests.
 */
public interface ContextTokenStorageProvider {
}
