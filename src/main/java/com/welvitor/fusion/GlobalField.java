/*
 * Holds the signed-in user's profile and session values, such as token, ids, names, contact
 * details and region codes, in one object. When built with isSaveFile true, most setters write
 * each value through to a preferences store. Most getters reload a value from that store when the
 * in-memory copy is empty, so values can survive a new instance. Login state, phone, head image
 * URL and target service type stay in memory only and are lost with the instance. The isSaveFile
 * choice is fixed at construction and decides whether the store is touched at all.
 */
package com.welvitor.fusion;

import android.content.Context;
import android.text.TextUtils;

import com.welvitor.level1.util.SharedPreferencesUtil;

public class GlobalField {
	/* 是否缓存到文件 */
	private boolean isSaveFile = false;
	/**
	 * Stays null when isSaveFile is false, so every use below is guarded by isSaveFile to avoid a
	 * NullPointerException.
	 */
	private SharedPreferencesUtil shareUtil;
	private String token;
	/**
	 * Kept in memory only, so it reads false again in any new instance, even if a token or user id
	 * is still stored.
	 */
	private boolean isLogin = false;
	private String userId;
	private String userName;
	private String phone;
	private String riverId;
	private String riverName;
	private String area;
	private String areaCode;
	private String areaName;
	private String userCode;
	private String userType;
	private String regTime;
	/* 邮箱 */
	private String email;
	/* 微信 */
	private String weix;
	/* QQ */
	private String qq;
	/* 头像图片url */
	private String headImageUrl;
	/* 是否是责任人(河长形象) */
	private String riverChief;
	/* 省id */
	private String provCode;
	/*  市id*/
	private String cityCode;
	/*  县id*/
	private String countyCode;
	/*  省名称*/
	private String provName;
	/*  市名称*/
	private String cityName;
	/*  县名称*/
	private String countyName;
	
	
	/* 目标远程服务类型 */
	private int targetRemoteService = -1;

	/**
	 * 
	 * 创建一个新的实例 GlobalField.
	 */
	public GlobalField(Context context, boolean isSaveFile) {
			this.isSaveFile = isSaveFile;
			// The preferences name is a fixed string, so every instance created with true shares
			// the same stored values.
			if(isSaveFile) {
				shareUtil = new SharedPreferencesUtil(context, 
					"com.welvitor.govmrkt.riverchief.2c.preferences.config");
			}
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getUserId() {
		// TextUtils.isEmpty treats both null and "" as missing, so the store is read again on
		// every call until it gives a non-empty value. With saving on and nothing stored, the
		// result is "" rather than null. With saving off, an unset field returns null.
		if(TextUtils.isEmpty(userId) && isSaveFile) {
			userId =  shareUtil.getString("userId", "");
		}
		return userId;
	}

	public void setUserId(String userId) {
		// The field is set first, so the in-memory value changes even when saving is off. When
		// saving is on, the store key matches the one the getter reads, so a new instance gets
		// back the same value.
		this.userId = userId;
		if(isSaveFile) {
			shareUtil.putString("userId", userId);
		}
	}

	public String getUserName() {
		if(TextUtils.isEmpty(userName) && isSaveFile) {
			userName =  shareUtil.getString("userName", "");
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		if(isSaveFile) {
			shareUtil.putString("userName", userName);
		}
	}

	public String getRiverId() {
		if(TextUtils.isEmpty(riverId) && isSaveFile) {
			riverId = shareUtil.getString("riverId", "");
		}
		return riverId;
	}

	public void setRiverId(String riverId) {
		this.riverId = riverId;
		if(isSaveFile) {
			shareUtil.putString("riverId", riverId);
		}
	}
	
	public String getRiverName() {
		if(TextUtils.isEmpty(riverName) && isSaveFile) {
			riverName = shareUtil.getString("riverName", "");
		}
		return riverName;
	}
	
	public void setRiverName(String riverName) {
		this.riverName = riverName;
		if(isSaveFile) {
			shareUtil.putString("riverName", riverName);
		}
	}

	/**
	 * Unlike most fields, phone is neither stored nor reloaded, so it reads null in each new
	 * instance until set again.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		
	}

	public String getArea() {
		if(TextUtils.isEmpty(area) && isSaveFile) {
			area = shareUtil.getString("area", "");
		}
		return area;
	}

	public void setArea(String area) {
		this.area = area;
		if(isSaveFile) {
			shareUtil.putString("area", area);
		}
	}

	public String getUserCode() {
		if(TextUtils.isEmpty(userCode) && isSaveFile) {
			userCode = shareUtil.getString("userCode", "");
		}
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
		if(isSaveFile) {
			shareUtil.putString("userCode", userCode);
		}
	}

	public String getUserType() {
		if(TextUtils.isEmpty(userType) && isSaveFile) {
			userType = shareUtil.getString("userType", "");
		}
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
		if(isSaveFile) {
			shareUtil.putString("userType", userType);
		}
	}

	public String getRegTime() {
		if(TextUtils.isEmpty(regTime) && isSaveFile) {
			regTime = shareUtil.getString("regTime", "");
		}
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
		if(isSaveFile) {
			shareUtil.putString("regTime", regTime);
		}
	}
	public String getEmail() {
		if(TextUtils.isEmpty(email) && isSaveFile) {
			// The stored key is spelled "eamil", and setEmail writes under the same spelling.
			// Changing one without the other would stop values already saved from being read back.
			email = shareUtil.getString("eamil", "");
		}
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		if(isSaveFile) {
			shareUtil.putString("eamil", email);
		}
	}

	public String getWeix() {
		if(TextUtils.isEmpty(weix) && isSaveFile) {
			weix = shareUtil.getString("weix", "");
		}
		return weix;
	}

	public void setWeix(String weix) {
		this.weix = weix;
		if(isSaveFile) {
			shareUtil.putString("weix", weix);
		}
	}

	public String getQq() {
		if(TextUtils.isEmpty(qq) && isSaveFile) {
			qq = shareUtil.getString("qq", "");
		}
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
		if(isSaveFile) {
			shareUtil.putString("qq", qq);
		}
	}

	public String getRiverChief() {
		if(TextUtils.isEmpty(riverChief) && isSaveFile) {
			riverChief = shareUtil.getString("riverChief", "");
		}
		return riverChief;
	}

	public void setRiverChief(String riverChief) {
		this.riverChief = riverChief;
		if(isSaveFile) {
			shareUtil.putString("riverChief", riverChief);
		}
	}

	public String getProvName() {
		if(TextUtils.isEmpty(provName) && isSaveFile) {
			provName = shareUtil.getString("provName", "");
		}
		return provName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
		if(isSaveFile) {
			shareUtil.putString("provName", provName);
		}
	}

	public String getCityName() {
		if(TextUtils.isEmpty(cityName) && isSaveFile) {
			cityName = shareUtil.getString("cityName", "");
		}
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
		if(isSaveFile) {
			shareUtil.putString("cityName", cityName);
		}
	}

	public String getCountyName() {
		if(TextUtils.isEmpty(countyName) && isSaveFile) {
			countyName = shareUtil.getString("countyName", "");
		}
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
		if(isSaveFile) {
			shareUtil.putString("countyName", countyName);
		}
	}

	public String getProvCode() {
		if(TextUtils.isEmpty(provCode) && isSaveFile) {
			provCode = shareUtil.getString("provCode", "");
		}
		return provCode;
	}

	public void setProvCode(String provCode) {
		this.provCode = provCode;
		if(isSaveFile) {
			shareUtil.putString("provCode", provCode);
		}
	}

	public String getCityCode() {
		if(TextUtils.isEmpty(cityCode) && isSaveFile) {
			cityCode = shareUtil.getString("cityCode", "");
		}
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
		if(isSaveFile) {
			shareUtil.putString("cityCode", cityCode);
		}
	}

	public String getCountyCode() {
		if(TextUtils.isEmpty(countyCode) && isSaveFile) {
			countyCode = shareUtil.getString("countyCode", "");
		}
		return countyCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
		if(isSaveFile) {
			shareUtil.putString("countyCode", countyCode);
		}
	}

	public String getAreaName() {
		if(TextUtils.isEmpty(areaName) && isSaveFile) {
			areaName = shareUtil.getString("areaName", "");
		}
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
		if(isSaveFile) {
			shareUtil.putString("areaName", areaName);
		}
	}

	public String getAreaCode() {
		if(TextUtils.isEmpty(areaCode) && isSaveFile) {
			areaCode = shareUtil.getString("areaCode", "");
		}
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
		if(isSaveFile) {
			shareUtil.putString("areaCode", areaCode);
		}
	}

	/**
	 * Starts at -1 until set and is not persisted, so a new instance always reports -1.
	 */
	public int getTargetRemoteService() {
		return targetRemoteService;
	}

	public void setTargetRemoteService(int targetRemoteService) {
		this.targetRemoteService = targetRemoteService;
	}

	/**
	 * Memory only, like phone, so a new instance returns null until the URL is set again.
	 */
	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getToken() {
		// The token follows the same lazy-reload rule, so a token saved earlier is returned even
		// though isLogin starts false in a new instance.
		if(TextUtils.isEmpty(token) && isSaveFile) {
			token = shareUtil.getString("token", "");
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		if(isSaveFile) {
			shareUtil.putString("token", token);
		}
	}
	
	
	
}
