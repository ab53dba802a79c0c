package com.yw.utils;

import com.yw.lkgps2.R;

/**
 * Turns a theme number (DEFAULT or STYLE_A to STYLE_D) into the drawable and color resource IDs
 * for loading, top bar, login, logo, buttons and checkbox. The type is fixed in the constructor,
 * and every getter switches on it separately. A type outside 0 to 4 matches no case, so every
 * getter then returns 0.
 */
public class Style {

	public static final int DEFAULT = 0;
	public static final int STYLE_A = 1;
	public static final int STYLE_B = 2;
	public static final int STYLE_C = 3;
	public static final int STYLE_D = 4;

	/**
	 * Not validated; for example, new Style(7).getbg_top() returns 0.
	 */
	int type;

	public Style (int type){
		this.type = type;
	}
	
	/**
	 * Each theme has its own loading background, one per constant.
	 */
	public int getbg_loading() {
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.bg_loading;
			break;
		case STYLE_A:
			result = R.drawable.bg_loading_a;
			break;
		case STYLE_B:
			result = R.drawable.bg_loading_b;
			break;
		case STYLE_C:
			result = R.drawable.bg_loading_c;
			break;
		case STYLE_D:
			result = R.drawable.bg_loading_d;
			break;
		}
		return result;
	}
	
	public int getbg_top(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.bg_top;
			break;
		case STYLE_A:
			result = R.drawable.bg_top_a;
			break;
		case STYLE_B:
			result = R.drawable.bg_top_b;
			break;
		case STYLE_C:
			result = R.drawable.bg_top_c;
			break;
		case STYLE_D:
			result = R.drawable.bg_top_d;
			break;
		}
		return result;
	}
	
	/**
	 * Only DEFAULT uses blue_light for the top line; STYLE_A through STYLE_D all use white.
	 */
	public int gettop_line_color(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.color.blue_light;
			break;
		case STYLE_A:
			result = R.color.white;
			break;
		case STYLE_B:
			result = R.color.white;
			break;
		case STYLE_C:
			result = R.color.white;
			break;
		case STYLE_D:
			result = R.color.white;
			break;
		}
		return result;
	}
	
	public int getbg_login(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.bg_login;
			break;
		case STYLE_A:
			result = R.drawable.bg_login_a;
			break;
		case STYLE_B:
			result = R.drawable.bg_login_b;
			break;
		case STYLE_C:
			result = R.drawable.bg_login_c;
			break;
		case STYLE_D:
			result = R.drawable.bg_login_d;
			break;
		}
		return result;
	}
	/**
	 * STYLE_A through STYLE_D share logo_a; only DEFAULT uses logo.
	 */
	public int getlogo(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.logo;
			break;
		case STYLE_A:
			result = R.drawable.logo_a;
			break;
		case STYLE_B:
			result = R.drawable.logo_a;
			break;
		case STYLE_C:
			result = R.drawable.logo_a;
			break;
		case STYLE_D:
			result = R.drawable.logo_a;
			break;
		}
		return result;
	}
	/**
	 * Every valid type returns the same drawable, so the switch only filters out unknown types,
	 * which still get 0.
	 */
	public int getbg_btn_a(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.bg_btn_white_t_r;
			break;
		case STYLE_A:
			result = R.drawable.bg_btn_white_t_r;
			break;
		case STYLE_B:
			result = R.drawable.bg_btn_white_t_r;
			break;
		case STYLE_C:
			result = R.drawable.bg_btn_white_t_r;
			break;
		case STYLE_D:
			result = R.drawable.bg_btn_white_t_r;
			break;
		}
		return result;
	}
	/**
	 * DEFAULT gets the blue button background; the other four styles share the white one.
	 */
	public int getbg_btn_b(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.bg_btn_blue_r;
			break;
		case STYLE_A:
			result = R.drawable.bg_btn_white_r;
			break;
		case STYLE_B:
			result = R.drawable.bg_btn_white_r;
			break;
		case STYLE_C:
			result = R.drawable.bg_btn_white_r;
			break;
		case STYLE_D:
			result = R.drawable.bg_btn_white_r;
			break;
		}
		return result;
	}
	/**
	 * DEFAULT pairs white text with the blue button; each other style pairs its own color with the
	 * shared white button.
	 */
	public int getbg_btn_b_textColor(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.color.white;
			break;
		case STYLE_A:
			result = R.color.style_a_blue_dark;
			break;
		case STYLE_B:
			result = R.color.style_b_navy;
			break;
		case STYLE_C:
			result = R.color.style_c_green;
			break;
		case STYLE_D:
			result = R.color.style_d_blue_light;
			break;
		}
		return result;
	}
	/**
	 * Only DEFAULT has a case here, so STYLE_A through STYLE_D all return 0 for the checkbox
	 * drawable.
	 */
	public int getbg_cb_a(){
		int result = 0;
		switch (type) {
		case DEFAULT:
			result = R.drawable.cb_circle_blue;
			break;
		}
		return result;
	}
}
