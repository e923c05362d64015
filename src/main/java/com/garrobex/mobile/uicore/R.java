package com.garrobex.mobile.uicore;

public final class R {
    public static final class attr {
        public static final int appDesc=0x7f010000;
        public static final int appListItemsBG=0x7f010001;
        public static final int appListStyle=0x7f010002;
        public static final int appName=0x7f010003;
        public static final int appProgressBar=0x7f010004;
        public static final int featuredTitle=0x7f010006;
        public static final int filterColor=0x7f010028;
        public static final int gif=0x7f010033;
        public static final int gifMoviewViewStyle=0x7f01002a;
        public static final int paused=0x7f010034;
        public static final int robotoType=0x7f010052;
    }
    public static final class bool {
        public static final int animate_daydream_text_change=0x7f090006;
        public static final int bool_amazon=0x7f090007;
        public static final int device_is_7_inch_tablet=0x7f090008;
        public static final int device_is_phone=0x7f090009;
    }
    public static final class color {
        public static final int background_holo_dark=0x7f0a0009;
        public static final int background_holo_light=0x7f0a000a;
        public static final int black=0x7f0a000d;
        public static final int black_opaque_20=0x7f0a000e;
        public static final int black_opaque_25=0x7f0a000f;
        public static final int black_opaque_30=0x7f0a0010;
        public static final int black_opaque_50=0x7f0a0011;
        public static final int black_opaque_60=0x7f0a0012;
        public static final int black_opaque_75=0x7f0a0013;
        public static final int black_opaque_90=0x7f0a0014;
        public static final int darkgray=0x7f0a003a;
        public static final int holo_blue_light=0x7f0a0049;
        public static final int lightgray=0x7f0a004a;
        public static final int trans_black=0x7f0a006f;
        public static final int transparent=0x7f0a0070;
        public static final int white=0x7f0a0087;
        public static final int white_opaque_20=0x7f0a0088;
        public static final int white_opaque_25=0x7f0a0089;
        public static final int white_opaque_30=0x7f0a008a;
        public static final int white_opaque_50=0x7f0a008b;
        public static final int white_opaque_60=0x7f0a008c;
        public static final int white_opaque_75=0x7f0a008d;
        public static final int white_opaque_90=0x7f0a008e;
    }
    public static final class dimen {
        public static final int daydream_caption_height=0x7f0b003a;
        public static final int daydream_caption_padding_left_right=0x7f0b003b;
        public static final int daydream_caption_padding_top_bottom=0x7f0b003c;
        public static final int daydream_caption_text_size=0x7f0b003d;
        public static final int daydream_icon_margin_left=0x7f0b003e;
        public static final int daydream_icon_margin_top=0x7f0b003f;
        public static final int daydream_width=0x7f0b0040;
        public static final int landscape_grid_daydream_caption_paddingBottom=0x7f0b0078;
        public static final int landscape_grid_daydream_caption_width=0x7f0b0079;
        public static final int landscape_grid_image_short_layout_height=0x7f0b007a;
        public static final int landscape_grid_image_short_layout_width=0x7f0b007b;
        public static final int landscape_grid_image_tall_layout_height=0x7f0b007c;
        public static final int landscape_grid_image_tall_layout_width=0x7f0b007d;
        public static final int landscape_grid_image_wide_layout_height=0x7f0b007e;
        public static final int landscape_grid_image_wide_layout_width=0x7f0b007f;
        public static final int landscape_grid_marginBottom=0x7f0b0080;
        public static final int landscape_grid_marginLeft=0x7f0b0081;
        public static final int landscape_grid_marginRight=0x7f0b0082;
        public static final int landscape_grid_marginTop=0x7f0b0083;
        public static final int portrait_grid_daydream_caption_paddingBottom=0x7f0b0084;
        public static final int portrait_grid_daydream_caption_width=0x7f0b0085;
        public static final int portrait_grid_daydream_padding_left_right=0x7f0b0086;
        public static final int portrait_grid_image_short_layout_height=0x7f0b0087;
        public static final int portrait_grid_image_short_layout_width=0x7f0b0088;
        public static final int portrait_grid_image_tall_layout_height=0x7f0b0089;
        public static final int portrait_grid_image_tall_layout_width=0x7f0b008a;
        public static final int portrait_grid_image_wide_layout_height=0x7f0b008b;
        public static final int portrait_grid_image_wide_layout_width=0x7f0b008c;
        public static final int portrait_grid_marginBottom=0x7f0b008d;
        public static final int portrait_grid_marginLeft=0x7f0b008e;
        public static final int portrait_grid_marginRight=0x7f0b008f;
        public static final int portrait_grid_marginTop=0x7f0b0090;
    }
    public static final class drawable {
        public static final int drop_shadow=0x7f020064;
        public static final int item_background_holo_dark=0x7f02008d;
        public static final int item_background_holo_light=0x7f02008e;
        public static final int list_focused_holo=0x7f020093;
        public static final int list_longpressed_holo=0x7f020094;
        public static final int list_pressed_holo_dark=0x7f020095;
        public static final int list_pressed_holo_light=0x7f020096;
        public static final int list_selector_background_transition_holo_dark=0x7f020097;
        public static final int list_selector_background_transition_holo_light=0x7f020098;
        public static final int list_selector_disabled_holo_dark=0x7f020099;
        public static final int list_selector_disabled_holo_light=0x7f02009a;
        public static final int list_selector_holo_dark=0x7f02009b;
        public static final int list_selector_holo_light=0x7f02009c;
    }
    public static final class id {
        public static final int app_description=0x7f0c00cf;
        public static final int app_icon=0x7f0c00cc;
        public static final int app_name=0x7f0c00cd;
        public static final int caption_top=0x7f0c0093;
        public static final int caption_top1=0x7f0c0096;
        public static final int caption_top2=0x7f0c0098;
        public static final int caption_top3=0x7f0c009a;
        public static final int caption_top4=0x7f0c009c;
        public static final int caption_top5=0x7f0c009e;
        public static final int caption_top6=0x7f0c00a0;
        public static final int caption_top7=0x7f0c00a2;
        public static final int caption_bg_top=0x7f0c00a4;
        public static final int daydream_icon_image=0x7f0c00a5;
        public static final int featured_text=0x7f0c00ce;
        public static final int image_top=0x7f0c0092;
        public static final int image_top1=0x7f0c0095;
        public static final int image_top2=0x7f0c0097;
        public static final int image_top3=0x7f0c0099;
        public static final int image_top4=0x7f0c009b;
        public static final int image_top5=0x7f0c009d;
        public static final int image_top6=0x7f0c009f;
        public static final int image_top7=0x7f0c00a1;
        public static final int info=0x7f0c00ca;
        public static final int loading_layout=0x7f0c00d0;
        public static final int more_apps_fragment=0x7f0c00cb;
        public static final int mylist=0x7f0c00d9;
        public static final int progressBar=0x7f0c00c9;
        public static final int rate_label=0x7f0c00d6;
        public static final int rateapp_button=0x7f0c00d7;
        public static final int rateapp_cancel_button=0x7f0c00d8;
        public static final int scroll_view=0x7f0c00a3;
        public static final int spacer=0x7f0c0094;
    }
    public static final class integer {
        public static final int slide_in_animation_duration=0x7f0d0008;
        public static final int slide_out_animation_duration=0x7f0d0009;
    }
    public static final class layout {
        public static final int daydream_layout1=0x7f030028;
        public static final int daydream_layout2=0x7f030029;
        public static final int daydream_top_layout=0x7f03002a;
        public static final int moreapps=0x7f03002e;
        public static final int moreapps_fragment=0x7f03002f;
        public static final int moreapps_item=0x7f030030;
        public static final int moreapps_loading_layout=0x7f030031;
        public static final int rate_app_dialog=0x7f030034;
        public static final int settings_moreapps=0x7f030035;
    }
    public static final class string {
        public static final int data_fetch_error=0x7f08004d;
        public static final int featured_text=0x7f080059;
        public static final int icon_content_description=0x7f080061;
        public static final int network_connection_error=0x7f08006c;
        public static final int rateapp_dialog_cancel_button=0x7f08008d;
        public static final int rateapp_dialog_message=0x7f08008e;
        public static final int rateapp_dialog_ok_button=0x7f08008f;
        public static final int rateapp_this_app_string=0x7f080090;
    }
    public static final class style {
        public static final int Theme_Dark=0x7f0e00ab;
        public static final int Theme_Large_Dark=0x7f0e00ad;
        public static final int Theme_Large_Light=0x7f0e00ae;
        public static final int Theme_Large_Light_solid_white=0x7f0e00af;
        public static final int Theme_Light=0x7f0e00b0;
        public static final int Theme_Small_Dark=0x7f0e00b1;
        public static final int Theme_Small_Light=0x7f0e00b2;
        public static final int Widget_GifMoviewView=0x7f0e00f0;
        public static final int background_dark=0x7f0e00f1;
        public static final int background_light=0x7f0e00f2;
        public static final int daydream_caption=0x7f0e00f5;
        public static final int daydream_foreground_caption=0x7f0e00f6;
        public static final int daydream_icon=0x7f0e00f7;
        public static final int daydream_icon_bottom=0x7f0e00f8;
        public static final int daydream_icon_top=0x7f0e00f9;
        public static final int daydream_image=0x7f0e00fa;
        public static final int landscape_grid_daydream_caption=0x7f0e0126;
        public static final int landscape_grid_daydream_caption_wide=0x7f0e0127;
        public static final int landscape_grid_image=0x7f0e0128;
        public static final int landscape_grid_image_short=0x7f0e0129;
        public static final int landscape_grid_image_tall=0x7f0e012a;
        public static final int landscape_grid_image_wide=0x7f0e012b;
        public static final int large_body_text=0x7f0e00fe;
        public static final int large_body_text_dark=0x7f0e00ff;
        public static final int large_body_text_light=0x7f0e0100;
        public static final int large_progressbar_dark=0x7f0e0101;
        public static final int large_progressbar_light=0x7f0e0102;
        public static final int large_title_text=0x7f0e0103;
        public static final int large_title_text_dark=0x7f0e0104;
        public static final int large_title_text_light=0x7f0e0105;
        public static final int list_dark=0x7f0e0106;
        public static final int list_light=0x7f0e0107;
        public static final int list_light_solid=0x7f0e0108;
        public static final int portrait_grid_daydream_caption=0x7f0e012c;
        public static final int portrait_grid_daydream_caption_wide=0x7f0e012d;
        public static final int portrait_grid_image=0x7f0e012e;
        public static final int portrait_grid_image_short=0x7f0e012f;
        public static final int portrait_grid_image_tall=0x7f0e0130;
        public static final int portrait_grid_image_wide=0x7f0e0131;
        public static final int small_body_text=0x7f0e010b;
        public static final int small_body_text_dark=0x7f0e010c;
        public static final int small_body_text_light=0x7f0e010d;
        public static final int small_progressbar_dark=0x7f0e010e;
        public static final int small_progressbar_light=0x7f0e010f;
        public static final int small_title_text=0x7f0e0110;
        public static final int small_title_text_dark=0x7f0e0111;
        public static final int small_title_text_light=0x7f0e0112;
    }
    public static final class styleable {
        public static final int[] ColorFilterImageView={0x7f010028};
        public static final int ColorFilterImageView_filterColor=0;
        public static final int[] CustomTheme={0x7f01002a};
        public static final int CustomTheme_gifMoviewViewStyle=0;
        public static final int[] GifMoviewView={0x7f010033, 0x7f010034};
        public static final int GifMoviewView_gif=0;
        public static final int GifMoviewView_paused=1;
        public static final int[] RobotoTextView={0x7f010052};
        public static final int RobotoTextView_robotoType=0;
    }
    public static final class anim {
        public static final int slide_in_from_bottom=0x7f040006;
        public static final int slide_in_from_left=0x7f040007;
        public static final int slide_in_from_right=0x7f040008;
        public static final int slide_in_from_top=0x7f040009;
        public static final int slide_out_to_bottom=0x7f04000a;
        public static final int slide_out_to_left=0x7f04000b;
        public static final int slide_out_to_right=0x7f04000c;
        public static final int slide_out_to_top=0x7f04000d;
    }
}
