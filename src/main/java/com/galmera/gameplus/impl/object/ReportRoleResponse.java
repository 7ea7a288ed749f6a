package com.galmera.gameplus.impl.object;

/**
 * 角色上报的返回数据，调用方只关心返回码
 */
public class ReportRoleResponse {
}
