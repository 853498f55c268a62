/*
 * Builds content URIs that carry action parameters as a JSON object in a "json=" query value,
 * which is the format UriParams later parses from everything after "json=". Each builder writes
 * the authority, then the action's code as the path, then fixed keys that include empty custom1 to
 * custom5 slots. Values are written as quoted strings even when they are numeric. org.json's
 * getInt and getLong convert such strings, and UriParams.getIntArray parses each element with
 * Integer.parseInt.
 */
package com.obvavia.nfllondon.dispatch;

import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.sociallogin.SocialLoginType;

public class ActionUris {

	public static String buildDetailUri(String providerAuthority, int id, DataType dataType, int detailIndex, int[] filteredIds) {

		StringBuilder sb = new StringBuilder();

		sb.append("content://");
		sb.append(providerAuthority);
		sb.append("/");
		sb.append(ActionType.Detail.getCode());
		sb.append("?json={\"");
		sb.append("id");
		sb.append("\":\"");
		sb.append(id);
		sb.append("\",\"");
		sb.append("datatype");
		sb.append("\":\"");
		sb.append(dataType.toString());
		sb.append("\",\"");
		sb.append("datatypeindex");
		sb.append("\":\"");
		sb.append(detailIndex);
		sb.append("\",\"");
		sb.append("custom1");
		sb.append("\":\"");
		sb.append("\",\"");
		sb.append("custom2");
		sb.append("\":\"");
		sb.append("\",\"");
		sb.append("custom3");
		sb.append("\":\"");
		sb.append("\",\"");
		sb.append("custom4");
		sb.append("\":\"");
		sb.append("\",\"");
		sb.append("custom5");
		sb.append("\":\"");
		sb.append("\",\"");
		sb.append("pagingset");
		sb.append("\":[");
		
		// filteredIds becomes the pagingset array, with a comma after every element except the
		// last. Id 7, index 2 and filteredIds {3, 5} end with "pagingset":["3","5"]}, and an empty
		// array gives "pagingset":[].
		for (int i=0; i < filteredIds.length; i++) {
			int filteredId = filteredIds[i];

			sb.append("\"");
			sb.append(filteredId);
			sb.append("\"");
			
			if (i < (filteredIds.length - 1))
				sb.append(",");
		}
		sb.append("]}");

		return sb.toString();
	}

	public static String buildOpenUrlUri(String providerAuthority, String url) {

		return "content://" + providerAuthority + "/" + ActionType.OpenURL.getCode() + "?json={\"" + "url" + "\":\"" + url + "\",\"" + "leaveapp" + "\":\"" + "\",\"" + "custom1" + "\":\"" + "\",\"" + "custom2" + "\":\"" + "\",\"" + "custom3" + "\":\"" + "\",\"" + "custom4" + "\":\"" + "\",\"" + "custom5" + "\":\"" + "\"}";
	}
	
	public static String buildCardSliderUri(String providerAuthority, String imageListString) {
		// imageListString is inserted without quotes, so it must already be JSON array text such
		// as ["a.png","b.png"] for getStringArray to read the images key.
		return "content://" + providerAuthority + "/" + ActionType.CardSlider.getCode() + "?json={\"" + "images" + "\":" + imageListString + ",\"" + "custom1" + "\":\"" + "\",\"" + "custom2" + "\":\"" + "\",\"" + "custom3" + "\":\"" + "\",\"" + "custom4" + "\":\"" + "\",\"" + "custom5" + "\":\"" + "\"}";
	}

	public static String buildSocialLoginUri(String providerAuthority, SocialLoginType socialLoginType) {
		return "content://" + providerAuthority + "/" + ActionType.SocialLogin.getCode() + "?json={\"" + "type" + "\":\"" + socialLoginType.getCode() + "\",\"" + "custom1" + "\":\"" + "\",\"" + "custom2" + "\":\"" + "\",\"" + "custom3" + "\":\"" + "\",\"" + "custom4" + "\":\"" + "\",\"" + "custom5" + "\":\"" + "\"}";
	}
}
