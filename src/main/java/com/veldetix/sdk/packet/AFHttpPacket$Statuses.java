package com.veldetix.sdk.packet;

import com.veldetix.sdk.etc.AFStatuses;

import java.util.EnumSet;

/**
 * Starts with no flags set, and these methods can only turn flags on.
 */
class AFHttpPacket$Statuses extends AFStatuses<AFHttpPacket, AFHttpPacket$Statuses$StatusEnum> {

  public AFHttpPacket$Statuses(AFHttpPacket owner) {
    super(owner, EnumSet.noneOf(AFHttpPacket$Statuses$StatusEnum.class));
  }

  

  public void error() {
    setOn(AFHttpPacket$Statuses$StatusEnum.ERROR);
  }
  public boolean isError() {
    return isOn(AFHttpPacket$Statuses$StatusEnum.ERROR);
  }

  public void cancel() {
    setOn(AFHttpPacket$Statuses$StatusEnum.CANCELED);
  }
  public boolean isCanceled() {
    return isOn(AFHttpPacket$Statuses$StatusEnum.CANCELED);
  }


}
