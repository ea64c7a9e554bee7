/*
 * Makes blocking HTTP calls to the cart, promo-code and repeat-order endpoints with OkHttp,
 * turning request objects into JSON and replies back into models with Gson. The shared methods
 * take their base URL from UrlProvider, throw ConfigException when it is null and append FuserId
 * when a user id is given. They then execute synchronously on the calling thread, turning
 * JsonSyntaxException into ParsingException and IOException into DownloadException. makeOrder
 * differs: it takes a ready URL and body and returns the raw Response, so error handling and
 * closing fall to its caller.
 */
package com.ib.xmlshop.rework.core.data.network;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.rework.core.data.UrlProvider;
import com.ib.xmlshop.rework.core.domain.exception.ConfigException;
import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.core.domain.exception.DownloadException;
import com.ib.xmlshop.rework.core.domain.exception.ParsingException;
import com.ib.xmlshop.rework.feature.cart.data.model.request.CartActionRequestBody;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartResponse;
import com.ib.xmlshop.rework.feature.order.data.model.CartRepeatOrderResponse;
import com.ib.xmlshop.rework.feature.promocode.data.model.PromoCodeRequest;
import com.ib.xmlshop.rework.feature.promocode.data.model.PromoCodeResponse;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainAppApiMapper {

    /**
     * Content type of every JSON body posted here; OkHttp encodes the Gson string using the UTF-8
     * charset named in it.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson;
    private final OkHttpClient client;
    private final UrlProvider urlProvider;

    public MainAppApiMapper(Gson gson,
                            OkHttpClient client,
                            UrlProvider urlProvider) {
        this.gson = gson;
        this.client = client;
        this.urlProvider = urlProvider;
    }

    /**
     * Posts the serialized action and parses the body as CartResponse without checking the HTTP
     * status, so a non-2xx reply is still handed to Gson; an empty body makes Gson return null
     * rather than throw.
     */
    public CartResponse requestCartAction(CartActionRequestBody requestBody, String userId) throws DomainException {
        String url = urlProvider.provideCartUrl();
        if (url == null) {
            throw new ConfigException("Cart url should not be null");
        }

        Uri uri = Uri.parse(url);
        if (userId != null) {
            // appendQueryParameter keeps existing parameters and encodes the value, e.g. a base of
            // .../cart?x=1 with userId 42 becomes .../cart?x=1&FuserId=42.
            uri = uri.buildUpon().appendQueryParameter("FuserId", userId).build();
        }

        // Connection: close asks the server to drop the connection after this exchange instead of
        // keeping it alive.
        Request request = new Request.Builder().url(uri.toString()).post(RequestBody.create(JSON, gson.toJson(requestBody)))
                .header("Connection", "close").build();

        Response response;
        String jsonData;
        try {
            response = client.newCall(request).execute();
            // The whole body is read into a String before parsing, so a Gson failure happens only
            // after the body has been read and closed.
            jsonData = response.body().string();
            response.body().close();
            CartResponse cartResponse = gson.fromJson(jsonData, CartResponse.class);
            return cartResponse;
        } catch (JsonSyntaxException e) {
            throw new ParsingException(e);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    /**
     * GET counterpart of requestCartAction with the same URL and FuserId rule and no body; it also
     * maps IllegalStateException to ParsingException, which the other methods here do not catch.
     */
    public CartResponse requestCartContent(String userId) throws DomainException {
        String url = urlProvider.provideCartUrl();

        if (url == null) {
            throw new ConfigException("Cart url should not be null");
        }

        Uri uri = Uri.parse(url);

        if (userId != null) {
            uri = uri.buildUpon().appendQueryParameter("FuserId", userId).build();
        }

        Request request = new Request.Builder().url(uri.toString()).header("Connection", "close").build();
        Response response;
        String jsonData;

        try {
            response = client.newCall(request).execute();
            jsonData = response.body().string();
            response.body().close();
            CartResponse cartResponse = gson.fromJson(jsonData, CartResponse.class);

            return cartResponse;
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new ParsingException(e);
        } catch (IOException e) {
            throw new DownloadException(e);
        }

    }

    /**
     * Posts the JSON string unchanged to the caller's URL, with no FuserId, no Connection header
     * and no exception mapping; IOException propagates as is, and the caller owns the returned
     * Response and must close it.
     */
    public Response makeOrder(String jsonData, String url) throws IOException {
        RequestBody requestBody = RequestBody.create(JSON, jsonData);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        return client.newCall(request).execute();
    }

    /**
     * Posts the promo request to the promo URL; only a 2xx reply is parsed, and any other status
     * closes the response and returns an empty PromoCodeResponse instead of throwing.
     */
    public PromoCodeResponse activateCode(PromoCodeRequest promoCodeRequest, String userId) throws DomainException {
        String url = urlProvider.providePromoCodeUrl();
        if (url == null) {
            throw new ConfigException("Cart url should not be null");
        }

        Uri uri = Uri.parse(url);
        if (userId != null) {
            uri = uri.buildUpon().appendQueryParameter("FuserId", userId).build();
        }

        RequestBody requestBody = RequestBody.create(JSON, gson.toJson(promoCodeRequest));
        Request request = new Request.Builder().url(uri.toString()).post(requestBody).build();

        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                String jsonData = response.body().string();
                response.body().close();
                PromoCodeResponse promoCodeResponse = gson.fromJson(jsonData, PromoCodeResponse.class);
                return promoCodeResponse;
            } else {
                // Closing the unread response releases its connection back to OkHttp.
                if (response != null) {
                    response.close();
                }
                return new PromoCodeResponse();
            }
        } catch (IOException e) {
            throw new DownloadException(e);
        } catch (JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    /**
     * GET on the promo URL with clear=true appended after the optional FuserId, e.g. userId 42
     * gives ...?FuserId=42&clear=true and a null user gives ...?clear=true; status handling
     * matches activateCode.
     */
    public PromoCodeResponse deactivateCode(String userId) throws DomainException {
        String url = urlProvider.providePromoCodeUrl();

        if (url == null) {
            throw new ConfigException("Cart url should not be null");
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (userId != null) {
            builder.appendQueryParameter("FuserId", userId);
        }
        builder.appendQueryParameter("clear", "true");
        Uri uri = builder.build();

        Request request = new Request.Builder().url(uri.toString()).build();
        Response response;
        String jsonData;

        try {
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                jsonData = response.body().string();
                response.body().close();
                PromoCodeResponse promoCodeResponse = gson.fromJson(jsonData, PromoCodeResponse.class);
                return promoCodeResponse;
            } else {
                if (response != null) {
                    response.close();
                }
                return new PromoCodeResponse();
            }
        } catch (IOException e) {
            throw new DownloadException(e);
        } catch (JsonSyntaxException e) {
            throw new ParsingException(e);
        }

    }

    /**
     * GET on the cart URL with FuserId (when given) followed by orderId; as in requestCartAction,
     * the body is parsed whatever the HTTP status.
     */
    public CartRepeatOrderResponse requestRepeatOrder(String orderId, String userId) throws DomainException {
        String url = urlProvider.provideCartUrl();

        if (url == null) {
            throw new ConfigException("Cart url should not be null");
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();

        if (userId != null) {
            builder.appendQueryParameter("FuserId", userId);
        }

        builder.appendQueryParameter("orderId", orderId);

        Uri uri = builder.build();

        Request request = new Request.Builder().url(uri.toString()).build();
        Response response;
        String jsonData;
        try {
            response = client.newCall(request).execute();
            jsonData = response.body().string();
            response.body().close();
            return gson.fromJson(jsonData, CartRepeatOrderResponse.class);
        } catch (JsonSyntaxException e) {
            throw new ParsingException(e);
        } catch (IOException e) {
            throw new DownloadException(e);
        }

    }
}
