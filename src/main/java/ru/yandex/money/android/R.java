package ru.yandex.money.android;

public final class R {

    private R() {
        // intentionally left empty
    }

    public static final class string {

        public static final int ym_activity_label = 2131820947;
        public static final int ym_cards_delete_card = 2131820948;
        public static final int ym_cards_pay_another_card = 2131820949;
        public static final int ym_cards_payment_name = 2131820950;
        public static final int ym_cards_payment_options_available = 2131820951;
        public static final int ym_cards_payment_sum = 2131820952;
        public static final int ym_cards_payment_sum_value;
        public static final int ym_csc_back;
        public static final int ym_csc_code;
        public static final int ym_csc_four;
        public static final int ym_csc_front;
        public static final int ym_csc_hint;
        public static final int ym_csc_pay = 2131820959;
        public static final int ym_csc_three;
        public static final int ym_error_action_try_again;
        public static final int ym_error_action_try_another_card;
        public static final int ym_error_authorization_reject;
        public static final int ym_error_csc_invalid;
        public static final int ym_error_illegal_param_client_id;
        public static final int ym_error_illegal_param_client_id_title;
        public static final int ym_error_illegal_param_csc;
        public static final int ym_error_oops_title;
        public static final int ym_error_payee_not_found;
        public static final int ym_error_payment_refused;
        public static final int ym_error_something_wrong_title;
        public static final int ym_error_unknown;
        public static final int ym_success_card_saved_description;
        public static final int ym_success_comment;
        public static final int ym_success_save_card = 2131820975;
        public static final int ym_success_save_card_description = 2131820976;
        public static final int ym_success_saving_card;
        public static final int ym_success_saving_card_description;
        public static final int ym_success_thank_you = 2131820979;

        static {
            ym_cards_payment_sum_value = 2131820953;
            ym_csc_back = 2131820954;
            ym_csc_code = 2131820955;
            ym_csc_four = 2131820956;
            ym_csc_front = 2131820957;
            ym_csc_hint = 2131820958;
            ym_csc_three = 2131820960;
            ym_error_action_try_again = 2131820961;
            ym_error_action_try_another_card = 2131820962;
            ym_error_authorization_reject = 2131820963;
            ym_error_csc_invalid = 2131820964;
            ym_error_illegal_param_client_id = 2131820965;
            ym_error_illegal_param_client_id_title = 2131820966;
            ym_error_illegal_param_csc = 2131820967;
            ym_error_oops_title = 2131820968;
            ym_error_payee_not_found = 2131820969;
            ym_error_payment_refused = 2131820970;
            ym_error_something_wrong_title = 2131820971;
            ym_error_unknown = 2131820972;
            ym_success_card_saved_description = 2131820973;
            ym_success_comment = 2131820974;
            ym_success_saving_card = 2131820977;
            ym_success_saving_card_description = 2131820978;
        }

        private string() {
            // intentionally left empty
        }
    }

    public static final class menu {

        public static final int ym_card_actions;

        static {
            ym_card_actions = 2131623946;
        }

        private menu() {
            // intentionally left empty
        }
    }

    public static final class layout {

        public static final int ym_card_item;
        public static final int ym_cards_footer;
        public static final int ym_cards_fragment;
        public static final int ym_csc_fragment;
        public static final int ym_error_fragment;
        public static final int ym_payment_activity;
        public static final int ym_success_fragment;
        public static final int ym_web_fragment;

        static {
            ym_card_item = 2131558687;
            ym_cards_footer = 2131558688;
            ym_cards_fragment = 2131558689;
            ym_csc_fragment = 2131558690;
            ym_error_fragment = 2131558691;
            ym_payment_activity = 2131558692;
            ym_success_fragment = 2131558693;
            ym_web_fragment = 2131558694;
        }

        private layout() {
            // intentionally left empty
        }
    }

    public static final class id {

        public static final int error_view;
        public static final int web_view;
        public static final int ym_actions;
        public static final int ym_cancel;
        public static final int ym_card;
        public static final int ym_card_container = 2131362922;
        public static final int ym_comment;
        public static final int ym_container;
        public static final int ym_csc;
        public static final int ym_csc_hint;
        public static final int ym_delete;
        public static final int ym_description;
        public static final int ym_error;
        public static final int ym_error_action;
        public static final int ym_error_message;
        public static final int ym_error_title;
        public static final int ym_pan_fragment;
        public static final int ym_pay;
        public static final int ym_payment_card_type;
        public static final int ym_payment_name;
        public static final int ym_payment_sum;
        public static final int ym_save_card;
        public static final int ym_success;
        public static final int ym_success_marker;

        static {
            error_view = 2131362090;
            web_view = 2131362903;
            ym_actions = 2131362919;
            ym_cancel = 2131362920;
            ym_card = 2131362921;
            ym_comment = 2131362923;
            ym_container = 2131362924;
            ym_csc = 2131362925;
            ym_csc_hint = 2131362926;
            ym_delete = 2131362927;
            ym_description = 2131362928;
            ym_error = 2131362929;
            ym_error_action = 2131362930;
            ym_error_message = 2131362931;
            ym_error_title = 2131362932;
            ym_pan_fragment = 2131362933;
            ym_pay = 2131362934;
            ym_payment_card_type = 2131362935;
            ym_payment_name = 2131362936;
            ym_payment_sum = 2131362937;
            ym_save_card = 2131362938;
            ym_success = 2131362939;
            ym_success_marker = 2131362940;
        }

        private id() {
            // intentionally left empty
        }
    }

    public static final class drawable {

        public static final int ym_ae;
        public static final int ym_ae_card;
        public static final int ym_button_disabled = 2131231016;
        public static final int ym_button_overflow = 2131231017;
        public static final int ym_button_primary = 2131231018;
        public static final int ym_button_primary_background = 2131231019;
        public static final int ym_button_primary_pressed = 2131231020;
        public static final int ym_button_secondary = 2131231021;
        public static final int ym_button_secondary_background = 2131231022;
        public static final int ym_button_secondary_pressed = 2131231023;
        public static final int ym_card_active = 2131231024;
        public static final int ym_card_process;
        public static final int ym_card_saved;
        public static final int ym_default_card;
        public static final int ym_island = 2131231028;
        public static final int ym_island_list = 2131231029;
        public static final int ym_mc;
        public static final int ym_mc_card;
        public static final int ym_success_big = 2131231032;
        public static final int ym_success_marker = 2131231033;
        public static final int ym_visa;
        public static final int ym_visa_card;

        static {
            ym_ae = 2131231014;
            ym_ae_card = 2131231015;
            ym_card_process = 2131231025;
            ym_card_saved = 2131231026;
            ym_default_card = 2131231027;
            ym_mc = 2131231030;
            ym_mc_card = 2131231031;
            ym_visa = 2131231034;
            ym_visa_card = 2131231035;
        }

        private drawable() {
            // intentionally left empty
        }
    }

    public static final class dimen {

        public static final int ym_card_item_drawable_padding = 2131165631;
        public static final int ym_card_item_height = 2131165632;
        public static final int ym_screen_border_margin = 2131165633;

        private dimen() {
            // intentionally left empty
        }
    }

    public static final class color {

        public static final int ym_background = 2131099980;
        public static final int ym_button_primary = 2131099981;
        public static final int ym_button_secondary = 2131099982;
        public static final int ym_text_color_dark = 2131099983;
        public static final int ym_text_color_light = 2131099984;
        public static final int ym_text_color_pan_fragment = 2131099985;
        public static final int ym_text_color_placeholder = 2131099986;
        public static final int ym_text_color_title = 2131099987;

        private color() {
            // intentionally left empty
        }
    }

    public static final class style {

        public static final int ym_button = 2131886798;
        public static final int ym_button_Primary = 2131886799;
        public static final int ym_button_Primary_Large = 2131886800;
        public static final int ym_button_Secondary = 2131886801;
        public static final int ym_card = 2131886802;
        public static final int ym_text_view = 2131886803;
        public static final int ym_text_view_Card = 2131886804;
        public static final int ym_text_view_Large = 2131886805;
        public static final int ym_text_view_Small = 2131886806;
        public static final int ym_text_view_Title = 2131886807;
        public static final int ym_theme = 2131886808;

        private style() {
            // intentionally left empty
        }
    }
}
