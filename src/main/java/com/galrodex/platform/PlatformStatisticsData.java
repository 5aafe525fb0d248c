/*
 * Holds one snapshot of role statistics as public strings. Every field starts empty, and ClearData
 * puts all thirteen back to empty so that a new role does not inherit old values.
 */
package com.galrodex.platform;

/**
 * 游戏上报的角色统计数据，原样保存游戏传入的字符串
 */
public class PlatformStatisticsData {
	public String m_gender = "";
	public String m_roleID = "";
	public String m_areaID = "";
	public String m_areaName = "";
	public String m_roleName = "";
	public String m_roleLevel = "";
	public String m_roleJob = "";
	public String m_roleCreateTime = "";
	public String m_gameGoldBalance = "";
	public String m_fightVal = "";
	public String m_rmbVal = "";
	public String m_gameUnionName = "";
	public String m_vipLv = "";

	/**
	 * 清空所有数据
	 */
	public void ClearData() {
		// Empty strings rather than null match the initial values, so a cleared object reads the
		// same as a new one.
		m_gender = "";
		m_roleID = "";
		m_areaID = "";
		m_areaName = "";
		m_roleName = "";
		m_roleLevel = "";
		m_roleJob = "";
		m_roleCreateTime = "";
		m_gameGoldBalance = "";
		m_fightVal = "";
		m_rmbVal = "";
		m_gameUnionName = "";
		m_vipLv = "";
	}
}
