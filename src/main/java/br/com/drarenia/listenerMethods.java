/*
 * Callback contract for requests: onSuccess receives the response text, and onError carries no
 * detail.
 */
package br.com.drarenia;

interface listenerMethods {
    void onSuccess(final String response);
    void onError();
}
