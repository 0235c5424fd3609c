package com.quadavio.eventlog;

/**
 * @Class: InitConfig
 * @Description: SDK 初始化配置类
 */
public class InitConfig {

  /**
   * These fields are package-private, so classes in this package can read them without the
   * getters.
   */
  boolean enableGraphicInfo = true;

  boolean enableRiskControl = false;

  /**
   * SDK 是否需要采集图形信息
   * 默认采集
   *
   * @param enableGraphicInfo true - 采集
   *
   */
  public InitConfig setEnableGraphicInfo(boolean enableGraphicInfo) {
    this.enableGraphicInfo = enableGraphicInfo;
    // Returning this lets calls chain, as in new
    // InitConfig().setEnableRiskControl(true).setEnableGraphicInfo(false).
    return this;
  }

  /**
   * SDK 是否需要启用风控模块
   * 默认不启用
   *
   * @param enableRiskControl true - 启用
   */
  public InitConfig setEnableRiskControl(boolean enableRiskControl) {
    this.enableRiskControl = enableRiskControl;
    return this;
  }

  public boolean isEnableRiskControl() {
    return this.enableRiskControl;
  }

  public boolean isEnableGraphicInfo() {
    return this.enableGraphicInfo;
  }

}
