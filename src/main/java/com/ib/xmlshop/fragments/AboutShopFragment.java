/*
 * Fills a shop information screen from the shop record stored in the local database, then offers a
 * route button that passes the shop's coordinates to an external navigation app. Each text field
 * is set only when its value is non-null, and fields holding HTML are rendered with tappable
 * links. Delivery text longer than 150 rendered characters is collapsed to five lines, with a
 * "more" view that expands it. The route button tries up to three intents in turn: a navigator app
 * tied to one package, then a specific maps activity, then any handler of geo links. Each is
 * checked with checkIntent before it is started.
 */
package com.ib.xmlshop.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;

public class AboutShopFragment extends BaseFragment {

    private Shop shop;

    private TextView shopName;
    private TextView shopPhone;
    private TextView shopUrl;
    private TextView shopEmail;
    private TextView shopDelivery;
    private TextView shopDeliveryMore;
    private TextView shopAddress;
    private TextView shopTechVersion;
    private TextView shopTechInfo;
    private TextView shopTechUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_shop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        shopName = view.findViewById(R.id.aboutShopName);
        shopPhone = view.findViewById(R.id.aboutShopPhone);
        shopUrl = view.findViewById(R.id.aboutShopUrl);
        shopEmail = view.findViewById(R.id.aboutShopEmail);
        shopDelivery = view.findViewById(R.id.aboutShopDeliveryText);
        shopDeliveryMore = view.findViewById(R.id.aboutShopDeliveryTextMore);
        shopAddress = view.findViewById(R.id.aboutShopAddressText);
        shopTechVersion = getActivity().findViewById(R.id.aboutShopTechVersion);
        shopTechUrl = getActivity().findViewById(R.id.aboutShopTechUrl);
        this.hideShareToolbarIcon();
        this.hideChatButton();
        shopTechVersion.setText("Версия 4.210.A.0");
        shopTechUrl.setClickable(true);
        shopTechUrl.setMovementMethod(LinkMovementMethod.getInstance());
        // The string resource holds HTML; Html.fromHtml together with LinkMovementMethod makes its
        // anchor tappable.
        String link = this.getString(R.string.about_shop_tech_url);
        shopTechUrl.setText(Html.fromHtml(link));
        shop = CommonDataRepository.getShopFromDataBase();
        // With no stored shop, setup stops here. Only the tech version and link are filled, and
        // neither the "more" handler nor the route button listener is attached.
        if(shop == null) {
            return;
        }
        if(shop.getName() != null) {
            shopName.setText(shop.getName());
        }

        if(shop.getPhone() != null) {
            shopPhone.setText(shop.getPhone());
        }

        if(shop.getUrl() != null) {
            shopUrl.setClickable(true);
            shopUrl.setMovementMethod(LinkMovementMethod.getInstance());
            String url = shop.getUrl();
            // The raw URL is used as both the href and the link text, so the visible link shows
            // the address itself.
            link = "<a href='" + url + "'>" + url + "</a>";
            shopUrl.setText(Html.fromHtml(link));
        }

        if(shop.getEmail() != null) {
            shopEmail.setText(shop.getEmail());
        }
        
        if(shop.getDelivery() != null) {
            shopDelivery.setText(Html.fromHtml(shop.getDelivery()));
            shopDelivery.setMovementMethod(LinkMovementMethod.getInstance());
            // Length is measured on the rendered text, so HTML tags don't count. For example, 200
            // rendered characters caps the view at five lines and keeps "more"; 120 characters
            // hides "more" because the text already fits.
            if(Html.fromHtml(shop.getDelivery()).length() > 150) {
                shopDelivery.setMaxLines(5);
            } else {
                shopDeliveryMore.setVisibility(View.GONE);
            }
        }

        if(shop.getInfo() != null) {
            shopAddress.setText(Html.fromHtml(shop.getInfo()));
            shopAddress.setMovementMethod(LinkMovementMethod.getInstance());
        }
        shopDeliveryMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cap of 1000 lines works as no practical limit. Hiding "more" stops it from
                // being pressed again.
                shopDelivery.setMaxLines(1000);
                shopDeliveryMore.setVisibility(View.GONE);
            }
        });

        shopDeliveryMore.setMovementMethod(LinkMovementMethod.getInstance());

        Button openNavigator = view.findViewById(R.id.openNavigatorButton);
        // The button takes the toolbar background color from the settings provider.
        openNavigator.setBackgroundColor(SettingsProvider.getInstance().getToolbarBackgroundColor());

        // Without coordinates no route can be built, so the button is hidden rather than left
        // inert.
        if(shop.getCoordinates() == null) {
            openNavigator.setVisibility(View.GONE);
        } else {
            openNavigator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Получаем объект «Shop» из «CommonDataRepository»
                    Shop shop = CommonDataRepository.getShopFromDataBase();
                    // Извлекаем данные о местоположении
                    String[] location = shop.getCoordinates().split(",");
                    // Coordinates are expected as "latitude,longitude". For example, "55.7,37.6"
                    // gives latitude 55.7 and longitude 37.6; a value with no comma makes
                    // location[1] throw.
                    String latitude = location[0];
                    String longitude = location[1];
                    String shopName = shop.getName();
                    // Готовим URI для построения маршрута в Яндекс навигаторе
                    Uri uri = Uri.parse("yandexnavi://build_route_on_map?lat_to=" + latitude + "&lon_to=" + longitude);
                    // Setting the package restricts the intent to that one navigator app, so
                    // checkIntent reports only whether that app can handle the route scheme.
                    Intent navigatorIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Конкретизируем использование Яндекс навигатора
                    navigatorIntent.setPackage("ru.yandex.yandexnavi");
                    // Проверяем, установлен ли Яндекс навигатор
                    if(checkIntent(navigatorIntent)) {
                        startActivity(navigatorIntent);
                        // Если Яндекс навигатор отсутствует на телефоне, то предпринимается попытка использовать Google Maps
                    } else {
                        // Готовим URI для построения маршрута в Google Maps
                        String uriString = "http://maps.google.com/maps?f=d&daddr=" + latitude + "," + longitude + "&dirflg=d&layer=t";
                        // Second choice: a directions URL aimed at an explicit maps activity
                        // class, so it cannot fall through to a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        // Конкретизируем использование Google Maps
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        // Проверяем, установлены ли Google Maps
                        if(checkIntent(intent)) {
                            startActivity(intent);
                        } else {
                            // Если Google Maps также отсутствуют на телефоне, то предпринимается попытка использовать любое приложение для geo-ссылок
                            String uriString2 = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(shopName) + ")";
                            // Last choice: a geo URI with no package or class, so any app
                            // registered for geo links qualifies. The shop name is URI-encoded
                            // into the label in parentheses.
                            Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            geoIntent.setData(Uri.parse(uriString2));
                            if(checkIntent(geoIntent)) {
                                startActivity(geoIntent);
                                // Если ни одного подходящего приложения нет, то пользователь получает сообщение об этом
                            } else {
                                // Reached only when none of the three intents resolves to an
                                // activity.
                                Toast.makeText(getContext(), "На вашем устройстве не установлено приложений для навигации", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when at least one activity resolves the intent, so startActivity is only called
     * when a handler exists. It uses getActivity, so the fragment must be attached.
     */
    public boolean checkIntent(Intent intent) {
        boolean isIntentSafe = getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        return isIntentSafe;
    }

    @Override
    public void onDestroyView() {
        // Drops view references once the view is destroyed, because the fragment instance can
        // outlive its view.
        shopName = null;
        shopPhone = null;
        shopUrl = null;
        shopEmail = null;
        shopDelivery = null;
        shopDeliveryMore = null;
        shopAddress = null;
        shopTechVersion = null;
        shopTechInfo = null;
        shopTechUrl = null;
        super.onDestroyView();
    }
}
