/*
 * Response carrying a list of Packet entries, null until set, alongside BaseResponse data.
 */
package com.cw.platform.account;

import com.cw.platform.model.Packet;

import java.util.List;

public class ResponsePackets extends BaseResponse {
	private List<Packet> packets;

	public List<Packet> getPackets() {
		return packets;
	}

	public void setPackets(List<Packet> packetLists) {
		this.packets = packetLists;
	}
}
