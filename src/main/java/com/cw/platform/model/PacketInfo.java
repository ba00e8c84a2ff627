package com.cw.platform.model;

/**
 * 已领取的礼包（PlPacketActivity 的列表元素类型，尚无成员被调用）。
 */
public class PacketInfo {
}
