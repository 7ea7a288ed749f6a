package com.galmera.gameplus.impl.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 主账号及其小号列表，小号与修改小号接口返回的结构相同
 */
public class SmallAccountModel {

    MasterAcc masterAcc;
    List<ModifyExtendAccResponse> extendAccs = new ArrayList<>();

    public MasterAcc getMasterAcc() {
        return masterAcc;
    }

    public List<ModifyExtendAccResponse> getExtendAccs() {
        return extendAccs;
    }

    public static class MasterAcc {
        String username;

        public String getUsername() {
            return username;
        }

    }
}
