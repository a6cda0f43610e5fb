package com.quaviro.iman360Mini_545;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int blue=0x7f040003;
        public static final int grey=0x7f040004;
        public static final int red=0x7f040002;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int beginner_guide_vertical_click=0x7f020000;

        public static final int comic_book_chapter_download_btn=0x7f020001;

        public static final int comic_book_chapter_item_bg=0x7f020002;

        public static final int comic_book_chapter_item_bg_grey=0x7f020003;

        public static final int comic_book_chapter_readnow_btn=0x7f020004;

        public static final int comic_book_intro_bg=0x7f020005;

        public static final int comic_book_title_bg=0x7f020006;

        public static final int comic_book_title_bg_dark=0x7f020007;

        public static final int comic_cover_placeholder=0x7f020008;

        public static final int comic_searchbox_clear=0x7f020009;

        public static final int comicbook_bg_gap=0x7f02000a;

        public static final int comicbook_view_left_bg=0x7f02000b;

        public static final int comicbook_view_right_bg=0x7f02000c;

        public static final int comicread_help=0x7f02000d;

        public static final int comicread_help_focus=0x7f02000e;

        public static final int comicread_light_adjust_darkdown=0x7f02000f;

        public static final int comicread_light_adjust_sunlit=0x7f020010;

        public static final int comicread_light_btn=0x7f020011;

        public static final int comicread_light_btn_focus=0x7f020012;

        public static final int comicread_page_err_btn=0x7f020013;

        public static final int comicread_page_err_btn_focus=0x7f020014;

        public static final int comicread_sb_next=0x7f020015;

        public static final int comicread_sb_next_focus=0x7f020016;

        public static final int comicread_sb_pre=0x7f020017;

        public static final int comicread_sb_pre_focus=0x7f020018;

        public static final int comics_listview_bg=0x7f020019;

        public static final int commicbook_listitem_bg=0x7f02001a;

        public static final int commicbook_listitem_delete_btn=0x7f02001b;

        public static final int commicbook_listitem_op_btn=0x7f02001c;

        public static final int cover=0x7f02001d;

        public static final int faq_btn_focus=0x7f02001e;

        public static final int faq_btn_normal=0x7f02001f;

        public static final int folder_off=0x7f020020;

        public static final int goto_iman360_focus=0x7f020021;

        public static final int goto_iman360_normal=0x7f020022;

        public static final int icon=0x7f020023;

        public static final int index_content_item_test=0x7f020024;

        public static final int index_h2_button_bg=0x7f020025;

        public static final int index_h2_button_focus=0x7f020026;

        public static final int index_h2_gap=0x7f020027;

        public static final int loading_bg=0x7f020028;

        public static final int logo=0x7f020029;

        public static final int progressbar_bg=0x7f02002a;

        public static final int progressbar_bg_small=0x7f02002b;

        public static final int progressbar_go_left=0x7f02002c;

        public static final int progressbar_go_left_small=0x7f02002d;

        public static final int progressbar_go_mid=0x7f02002e;

        public static final int progressbar_go_mid_small=0x7f02002f;

        public static final int progressbar_go_right=0x7f020030;

        public static final int progressbar_go_right_small=0x7f020031;

        public static final int readnow_focus=0x7f020032;

        public static final int readnow_normal=0x7f020033;

        public static final int recommend_app_btn_focus=0x7f020034;

        public static final int recommend_app_btn_normal=0x7f020035;

        public static final int return_focus=0x7f020036;

        public static final int return_normal=0x7f020037;

        public static final int smile_notification=0x7f020038;

        public static final int tab_bg_selector=0x7f020039;

        public static final int tab_text_selector=0x7f02003a;

    }
    public static final class id {
        public static final int LinearLayout01=0x7f060024;

        public static final int LoadingScreenLinearLayout=0x7f060065;

        public static final int TableRow01=0x7f06005d;

        public static final int TextView01=0x7f06005e;

        public static final int TextView03=0x7f06005c;

        public static final int adview_layout=0x7f060031;

        public static final int bookshelf_adview_layout=0x7f060006;

        public static final int bookshelf_layout=0x7f060000;

        public static final int bookshelf_listview_frame_layout=0x7f060003;

        public static final int bookshelf_listview_progressbar=0x7f060005;

        public static final int bookshelf_name_layout=0x7f060001;

        public static final int bookshelf_name_text=0x7f060002;

        public static final int bookshelf_view_list_container=0x7f060004;

        public static final int close_ad_btn=0x7f060045;

        public static final int comic_book_chapter_delete_btn=0x7f06001c;

        public static final int comic_book_chapter_download_btn=0x7f060019;

        public static final int comic_book_chapter_download_progressbar=0x7f060017;

        public static final int comic_book_chapter_layout=0x7f060015;

        public static final int comic_book_chapter_op_framelayout=0x7f060016;

        public static final int comic_book_chapter_readmark=0x7f06001b;

        public static final int comic_book_chapter_readnow_btn=0x7f060018;

        public static final int comic_book_chapter_title_text=0x7f06001a;

        public static final int comicbook_content_frame_layout=0x7f060038;

        public static final int comicbook_intro_scrollview=0x7f060036;

        public static final int comicbook_intro_textview=0x7f060037;

        public static final int comicbook_introduction_textview=0x7f06002e;

        public static final int comicbook_view_header_layout=0x7f060034;

        public static final int comicbook_view_layout=0x7f060032;

        public static final int comicbook_view_list_container=0x7f060039;

        public static final int comicbook_view_progressbar=0x7f06003a;

        public static final int comicbook_view_title_framelayout=0x7f060033;

        public static final int comicbook_view_title_layout=0x7f06001d;

        public static final int comicbook_view_title_text=0x7f06001e;

        public static final int comicread_ad_linearlayout=0x7f060044;

        public static final int comicread_img_view=0x7f060042;

        public static final int comicread_light_adjust_percent_text=0x7f06003d;

        public static final int comicread_light_adjust_skb=0x7f06003c;

        public static final int comicread_next_page_btn=0x7f060049;

        public static final int comicread_op_help_btn=0x7f06004f;

        public static final int comicread_op_light_adjust_btn=0x7f06004d;

        public static final int comicread_op_pageerr_btn=0x7f06004b;

        public static final int comicread_operation_bar=0x7f06004a;

        public static final int comicread_page_skb=0x7f060047;

        public static final int comicread_pageno_textview=0x7f060048;

        public static final int comicread_prev_page_btn=0x7f060046;

        public static final int comicread_progressbar=0x7f060051;

        public static final int comicread_statusbar=0x7f060043;

        public static final int comicread_view_content_frame_layout=0x7f060041;

        public static final int comicread_view_layout=0x7f06003f;

        public static final int comicreadview_adview_layout=0x7f060040;

        public static final int comiread_ligh_mask=0x7f060052;

        public static final int faq_adview_layout=0x7f06005f;

        public static final int faq_btn=0x7f060055;

        public static final int faq_scroll_view=0x7f060057;

        public static final int faq_view_title_layout=0x7f060053;

        public static final int fold_off_intro_btn=0x7f060035;

        public static final int goto_iman360_website_btn=0x7f060030;

        public static final int guide_image_view=0x7f06003b;

        public static final int imageView1=0x7f06002a;

        public static final int imageView2=0x7f06003e;

        public static final int iman360_webview=0x7f060063;

        public static final int index_hottest_listitem_layout=0x7f060007;

        public static final int item_description_layout=0x7f06000a;

        public static final int item_edit_btn=0x7f060014;

        public static final int item_img=0x7f060009;

        public static final int item_info=0x7f06000c;

        public static final int item_info_author_name=0x7f06000e;

        public static final int item_info_author_row=0x7f06000d;

        public static final int item_info_author_value=0x7f06000f;

        public static final int item_info_latest_update_time_value=0x7f060028;

        public static final int item_info_latest_update_to_name=0x7f060025;

        public static final int item_info_latest_update_to_value=0x7f060026;

        public static final int item_info_status_name=0x7f060022;

        public static final int item_info_status_value=0x7f060023;

        public static final int item_info_updatetime_name=0x7f060011;

        public static final int item_info_updatetime_row=0x7f060010;

        public static final int item_info_updatetime_value=0x7f060012;

        public static final int item_title=0x7f06000b;

        public static final int linearLayout1=0x7f060008;

        public static final int linearLayout2=0x7f060013;

        public static final int linearLayout3=0x7f060027;

        public static final int linearLayout4=0x7f06002f;

        public static final int linearLayout5=0x7f060021;

        public static final int linearLayout6=0x7f06002d;

        public static final int linearLayout7=0x7f06002b;

        public static final int linearLayout8=0x7f06001f;

        public static final int linearLayout9=0x7f060020;

        public static final int loading_logo=0x7f060066;

        public static final int moreapp_description=0x7f06006b;

        public static final int moreapp_icon=0x7f060068;

        public static final int moreapp_layout=0x7f060067;

        public static final int moreapp_name=0x7f06006a;

        public static final int moreapp_op_btn=0x7f06006d;

        public static final int moreapp_op_btn_layout=0x7f06006c;

        public static final int moreapp_text_layout=0x7f060069;

        public static final int readnow_imgbutton=0x7f060029;

        public static final int recommend_app_btn=0x7f060054;

        public static final int recommend_app_listview=0x7f060056;

        public static final int return_back_btn=0x7f060061;

        public static final int scrollView1=0x7f06002c;

        public static final int tableLayout2=0x7f060058;

        public static final int tableRow6=0x7f06005b;

        public static final int tableRow7=0x7f060059;

        public static final int tabsLayout=0x7f06006e;

        public static final int tabsText=0x7f06006f;

        public static final int textView2=0x7f06004c;

        public static final int textView3=0x7f06004e;

        public static final int textView4=0x7f060050;

        public static final int textView7=0x7f06005a;

        public static final int website_adview_layout=0x7f060064;

        public static final int webview_navi_banner=0x7f060060;

        public static final int webview_navi_title=0x7f060062;

    }
    public static final class layout {
        public static final int bookshelf_view=0x7f030000;

        public static final int comic_book=0x7f030001;

        public static final int comic_book_chapter=0x7f030002;

        public static final int comicbook_briefview=0x7f030003;

        public static final int comicbook_view=0x7f030004;

        public static final int comicread_help_view=0x7f030005;

        public static final int comicread_lightadjust=0x7f030006;

        public static final int comicread_view=0x7f030007;

        public static final int iman360_faq_view=0x7f030008;

        public static final int iman360_website_view=0x7f030009;

        public static final int index_tab_view=0x7f03000a;

        public static final int loading=0x7f03000b;

        public static final int more_app=0x7f03000c;

        public static final int tabs_bg=0x7f03000d;

    }
    public static final class string {
        public static final int app_name=0x7f050000;

        public static final int app_update_title=0x7f050007;

        public static final int cancel_label=0x7f05000b;

        public static final int current_version_str=0x7f050004;

        public static final int exit_app_msg=0x7f050003;

        public static final int exit_app_title=0x7f050002;

        public static final int how_to_operate=0x7f050010;

        public static final int light_adjust=0x7f05000e;

        public static final int myspace_help=0x7f05000f;

        public static final int new_version_found=0x7f050005;

        public static final int okay_label=0x7f05000a;

        public static final int page_error=0x7f05000d;

        public static final int unsupported_operation=0x7f05000c;

        public static final int update_no=0x7f050009;

        public static final int update_or_not=0x7f050006;

        public static final int update_yes=0x7f050008;

        public static final int version=0x7f050001;

    }
}
