package br.com.drarenia;

/**
 * No-op base; each caller overrides onSuccess and onError.
 */
class RequestsListener implements listenerMethods {

    @Override
    public void onSuccess(String response) {
        //Método de SUCESSO. A variável "response" contém a resposta da API
    }

    @Override
    public void onError() {
        //Método de ERRO.
    }

}
