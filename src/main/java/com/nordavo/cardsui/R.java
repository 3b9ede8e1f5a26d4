package com.nordavo.cardsui;

public final class R {

	public static final class dimen {

    	public static final int action_bar_switch_padding=0x7f0b0000;
        public static final int action_confirm_button_margin=0x7f0b0001;
        public static final int app_icon_area_height=0x7f0b0008;
        public static final int app_icon_area_width=0x7f0b0009;
        public static final int at_place_card_content_height=0x7f0b002c;
        public static final int auto_scroll_padding=0x7f0b002d;
        public static final int card_action_button_height=0x7f0b002e;
        public static final int card_action_small_text=0x7f0b002f;
        public static final int card_action_text=0x7f0b0030;
        public static final int card_grid_font_size=0x7f0b0031;
        public static final int card_horizontal_map_height=0x7f0b0032;
        public static final int card_large_text=0x7f0b0033;
        public static final int card_medium_text=0x7f0b0034;
        public static final int card_minimum_padding=0x7f0b0035;
        public static final int card_padding=0x7f0b0036;
        public static final int card_small_padding=0x7f0b0037;
        public static final int card_small_text=0x7f0b0038;
        public static final int card_spacer_margin=0x7f0b0039;
        public static final int card_temperature_size=0x7f0b003a;
        public static final int card_xl_text=0x7f0b003b;
        public static final int cards_max_column_width=0x7f0b003c;
        public static final int cards_padding_inbetween=0x7f0b003d;
        public static final int cards_padding_inbetween_adjusted=0x7f0b003e;
        public static final int contact_avatar_height=0x7f0b0040;
        public static final int contact_avatar_width=0x7f0b0041;
        public static final int contact_select_fragment_padding=0x7f0b0042;
        public static final int context_header_padding=0x7f0b0043;
        public static final int control_size=0x7f0b0044;
        public static final int corpus_bar_left_padding=0x7f0b0045;
        public static final int corpus_bar_more_padding=0x7f0b0046;
        public static final int corpus_bar_vertical_padding=0x7f0b0047;
        public static final int corpus_selector_element_margin=0x7f0b0048;
        public static final int corpus_selector_horizontal_margin=0x7f0b0049;
        public static final int corpus_selector_text_size=0x7f0b004a;
        public static final int correction_popup_width_1buttons=0x7f0b004b;
        public static final int correction_popup_width_2buttons=0x7f0b004c;
        public static final int correction_popup_width_3buttons=0x7f0b004d;
        public static final int dialog_corner_radius=0x7f0b005b;
        public static final int dialog_height=0x7f0b005c;
        public static final int dialog_pos_left=0x7f0b005d;
        public static final int dialog_pos_top=0x7f0b005e;
        public static final int dialog_text_size=0x7f0b005f;
        public static final int dialog_width=0x7f0b0060;
        public static final int divider_height=0x7f0b0061;
        public static final int extra_height_to_account_for_system_space_in_landscape=0x7f0b0066;
        public static final int first_run_context_image_height=0x7f0b0067;
        public static final int first_run_padding=0x7f0b0068;
        public static final int footer_height=0x7f0b006c;
        public static final int gmail_card_button_height=0x7f0b006d;
        public static final int google_header_margin_bottom=0x7f0b006e;
        public static final int google_logo_margin_left=0x7f0b006f;
        public static final int google_logo_margin_right=0x7f0b0070;
        public static final int half_unit=0x7f0b0071;
        public static final int hands_free_padding=0x7f0b0072;
        public static final int hands_free_small_padding=0x7f0b0073;
        public static final int header_footer_size=0x7f0b0074;
        public static final int high_confidence_answer_card_image_height=0x7f0b0076;
        public static final int high_confidence_answer_card_image_width=0x7f0b0077;
        public static final int high_confidence_answer_card_min_spacing=0x7f0b0078;
        public static final int hint_bubble_offset=0x7f0b0079;
        public static final int histogram_bar_padding=0x7f0b007a;
        public static final int histogram_bar_size=0x7f0b007b;
        public static final int histogram_width=0x7f0b007c;
        public static final int horizontal_static_map_height=0x7f0b007d;
        public static final int image_result_carousel_height=0x7f0b007f;
        public static final int image_result_height=0x7f0b0080;
        public static final int image_view_padding=0x7f0b0081;
        public static final int ime_button_text_size=0x7f0b0082;
        public static final int ime_land_height=0x7f0b0083;
        public static final int ime_mic_size=0x7f0b0084;
        public static final int ime_padding_bottom=0x7f0b0085;
        public static final int ime_padding_top=0x7f0b0086;
        public static final int ime_port_height=0x7f0b0087;
        public static final int ime_spinner_text=0x7f0b0088;
        public static final int ime_state_text_size=0x7f0b0089;
        public static final int ime_title_text_size=0x7f0b008a;
        public static final int indicator_size=0x7f0b008b;
        public static final int indicator_stroke=0x7f0b008c;
        public static final int intent_api_mic_area_size=0x7f0b008d;
        public static final int large_preview_width=0x7f0b008e;
        public static final int load_more_button_margin=0x7f0b0091;
        public static final int local_result_vertical_divider_height=0x7f0b0092;
        public static final int local_results_item_margin=0x7f0b0093;
        public static final int local_results_map_height=0x7f0b0094;
        public static final int main_fragment_top_padding=0x7f0b0095;
        public static final int map_preview_image_height=0x7f0b0096;
        public static final int map_preview_image_width=0x7f0b0097;
        public static final int max_height_for_fullscreen=0x7f0b009a;
        public static final int max_preview_area_width=0x7f0b009b;
        public static final int max_waveform_height=0x7f0b009c;
        public static final int mic_height=0x7f0b00c0;
        public static final int min_height_background_image=0x7f0b00c1;
        public static final int min_preview_area_width=0x7f0b00c2;
        public static final int negative_unit=0x7f0b00c3;
        public static final int photo_crop_stroke_width=0x7f0b00c6;
        public static final int photo_crop_width=0x7f0b00c7;
        public static final int photo_preview_size=0x7f0b00c8;
        public static final int playpausebutton_size=0x7f0b00c9;
        public static final int preview_image_height=0x7f0b00ca;
        public static final int preview_image_size=0x7f0b00cb;
        public static final int preview_image_width=0x7f0b00cc;
        public static final int recording_popup_size=0x7f0b00cf;
        public static final int retry_button_size=0x7f0b00d0;
        public static final int sample_card_width=0x7f0b00d1;
        public static final int searchResultListItemHeight=0x7f0b00d2;
        public static final int search_bar_padding=0x7f0b00d3;
        public static final int search_bar_text_size=0x7f0b00d4;
        public static final int search_box_width=0x7f0b00d5;
        public static final int search_device_footer_bottom_margin=0x7f0b00d6;
        public static final int search_plate_expand_threshold=0x7f0b00d7;
        public static final int search_plate_height=0x7f0b00d8;
        public static final int search_plate_icon_height=0x7f0b00d9;
        public static final int search_plate_icon_width=0x7f0b00da;
        public static final int search_plate_minimum_padding=0x7f0b00db;
        public static final int small_unit=0x7f0b00dd;
        public static final int small_units_2=0x7f0b00de;
        public static final int small_units_3=0x7f0b00df;
        public static final int small_units_4=0x7f0b00e0;
        public static final int speak_now_speech_height=0x7f0b00e1;
        public static final int sports_card_image_height=0x7f0b00e2;
        public static final int sports_card_image_width=0x7f0b00e3;
        public static final int sticky_height=0x7f0b00e4;
        public static final int stock_chart_height=0x7f0b00e5;
        public static final int stock_chart_width=0x7f0b00e6;
        public static final int stock_price_padding=0x7f0b00e7;
        public static final int suggest_summons_area_padding=0x7f0b00e8;
        public static final int suggest_web_height=0x7f0b00e9;
        public static final int suggest_web_padding=0x7f0b00ea;
        public static final int suggestion_footer_view_height=0x7f0b00eb;
        public static final int suggestion_icon1_left_padding=0x7f0b00ec;
        public static final int suggestion_icon_size=0x7f0b00ed;
        public static final int suggestion_large_image_max_height=0x7f0b00ee;
        public static final int suggestion_large_image_max_width=0x7f0b00ef;
        public static final int suggestion_text2_height=0x7f0b00f0;
        public static final int suggestion_text_padding=0x7f0b00f1;
        public static final int suggestion_view_height=0x7f0b00f2;
        public static final int suggestion_view_height_large=0x7f0b00f3;
        public static final int suggestions_divider_margin_left_right=0x7f0b00f4;
        public static final int suggestions_padding=0x7f0b00f5;
        public static final int summons_height=0x7f0b00f6;
        public static final int summons_inter_source_padding=0x7f0b00f7;
        public static final int summons_padding=0x7f0b00f8;
        public static final int summons_width=0x7f0b00f9;
        public static final int suppressed_web_results_min_visible_height=0x7f0b00fa;
        public static final int table_row_vertical_padding=0x7f0b00fb;
        public static final int text_block_bottom_padding=0x7f0b00fc;
        public static final int text_block_side_padding=0x7f0b00fd;
        public static final int text_block_top_padding=0x7f0b00fe;
        public static final int tidbit_padding=0x7f0b00ff;
        public static final int unit=0x7f0b0100;
        public static final int unit_small_caps=0x7f0b0101;
        public static final int units_2=0x7f0b0102;
        public static final int units_3=0x7f0b0103;
        public static final int units_4=0x7f0b0104;
        public static final int voice_popup_margin=0x7f0b0105;
        public static final int weather_current_icon_height=0x7f0b0106;
        public static final int weather_forecast_icon_height=0x7f0b0107;
        public static final int web_snapshots_default_visible_width=0x7f0b0108;
        public static final int web_snapshots_dismiss_from_offset=0x7f0b0109;
        public static final int web_snapshots_just_added_extra_height=0x7f0b010a;
        public static final int web_snapshots_launch_browser_from_offset=0x7f0b010b;
        public static final int web_snapshots_text_size=0x7f0b010c;
        public static final int web_snapshots_width=0x7f0b010d;
        public static final int web_suggestion_icon_size=0x7f0b010e;
        public static final int web_suggestion_view_height=0x7f0b010f;
        public static final int websearch_card_top_margin=0x7f0b0110;
        public static final int websearch_collapse_card_padding_offscreen_leeway=0x7f0b0111;
        public static final int websearch_fragment_inbetween_padding=0x7f0b0112;
        public static final int websearch_header_left_padding=0x7f0b0113;
        public static final int webview_margin_left=0x7f0b0114;
        public static final int widget_margin_left_right=0x7f0b0115;
        public static final int widget_margin_top_bottom=0x7f0b0116;
    }

    public static final class drawable {
    	
    	public static final int card_background=0x7f020042;
    	public static final int card=0x7f020041;
        public static final int card_background_shadow=0x7f020043;
        public static final int card_shadow=0x7f020044;
        public static final int top_shadow=0x7f0200cc;
    }

    public static final class id {
    
    	public static final int sticky=0x7f0a00f1;
    	
    	public static final int tableLayout=0x7f0a00f3;
    	
    	public static final int listView=0x7f0a00f0;
    	public static final int ScrollView1=0x7f0a00f2;
    	
    	public static final int stackContainer=0x7f0a010e;
    	public static final int stackRoot=0x7f0a010c;
    	public static final int placeholder=0x7f0a0107;
    	public static final int footer=0x7f0a0103;
    	public static final int stackTitle=0x7f0a010d;
    	
    	public static final int cardContent=0x7f0a010b;
    }

    public static final class layout {
    	
    	public static final int cards_view=0x7f030040;
    	public static final int cards_view_multicolumn=0x7f030041;
    	
    	/**
    	 * Footer
    	 */
    	public static final int footer_fragment=0x7f03004a;
    	
    	public static final int header=0x7f03004c;
    	
    	public static final int item_card=0x7f03004e;
    	public static final int item_card_empty_first=0x7f03004f;
    	public static final int item_card_empty_last=0x7f030050;
    	public static final int item_play_card_empty_first=0x7f030051;

    	public static final int item_stack=0x7f030052;
    }

    public static final class style {
        public static final int CardLightText=0x7f0e0012;
        public static final int CardText=0x7f0e0013;
        public static final int CardTitle=0x7f0e0014;
        public static final int CardTitleBold=0x7f0e0015;
        public static final int Item=0x7f0e001c;
        public static final int Item_Sticky=0x7f0e001d;
        public static final int Item_Top=0x7f0e001e;
        public static final int StackTitle=0x7f0e0026;
    }

    public static final class color {
    	 public static final int card_border=0x7f090043;
         public static final int card_grid_text=0x7f090044;    
         public static final int card_light_text=0x7f090045;
         public static final int card_separator=0x7f090046;
         public static final int card_text=0x7f090047;
         public static final int card_title_text=0x7f090048;
         public static final int stroke=0x7f09008e;
         public static final int text_light=0x7f090090;
    }
}
