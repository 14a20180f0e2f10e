package com.velmetra.live.entity.anim;

/**
 * Asks the room to play a gift animation; animType is v, smile, xin, v520 or v1314.
 */
public class GiftAnimMsg {
	private String giftId;
	private String flv;
	private String animType;
	private String iconUrl;

	public GiftAnimMsg(String giftId, String flv, String animType, String iconUrl) {
		this.giftId = giftId;
		this.flv = flv;
		this.animType = animType;
		this.iconUrl = iconUrl;
	}

	public String getGiftId() {
		return giftId;
	}

	public String getFlv() {
		return flv;
	}

	public String getAnimType() {
		return animType;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
