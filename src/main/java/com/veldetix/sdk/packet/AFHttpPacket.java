package com.veldetix.sdk.packet;

import com.veldetix.sdk.util.AFStopwatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base packet holding method, URL, timeout, phase, statuses and timing; phase changes are posted
 * to the attached handler.
 */
public abstract class AFHttpPacket {
  
  
  private AFHttpPacket$Phase phase = new AFHttpPacket$Phase(this);
  private AFHttpPacket$Statuses statuses = new AFHttpPacket$Statuses(this);
  
  private boolean isConnectionError = false;
  
  private AFHttpPacket$AFHttpMethodType httpMethodType = null;
  private String url = null;
  private long timeout;
  
  
  AFHttpPacketHandler<?> httpPacketHandler = null;
  private AFStopwatch stopwatch = null;
  
  
  public AFHttpPacket(final AFHttpPacket$AFHttpMethodType httpMethodType, final String url) {
    this.httpMethodType = httpMethodType;
    this.url = url;
    
    this.stopwatch = new AFStopwatch();
  }

  
  public boolean isInitiated() {
    return phase.isPhase(AFHttpPacket$Phase$PhaseEnum.INITIATED);
  }

  
  public boolean isInProgress() {
    return phase.isPhase(AFHttpPacket$Phase$PhaseEnum.IN_PROGRESS);
  }

  
  public boolean isFinished() {
    return phase.isPhase(AFHttpPacket$Phase$PhaseEnum.FINISHED);
  }

  
  public void start() {
    stopwatch.start();
    phase.start();
  }

  
  public void finish() {
    stopwatch.stop();
    phase.finish();
  }
  
  
  public boolean isPhase(final AFHttpPacket$Phase$PhaseEnum phase) {
    return this.phase.getPhase() == phase;
  }

  
  public AFHttpPacket$Phase$PhaseEnum getPhase() {
    return this.phase.getPhase();
  }
  
  
  public boolean isCanceled() {
    return statuses.isCanceled();
  }
  
  
  public boolean isError() {
    return statuses.isError();
  }
  
  
  /**
   * Detaching the handler on cancel means no further phase messages, including FINISHED, reach it.
   */
  public void cancel() {
    this.statuses.cancel();
    
    setHttpPacketHandler(null);
  }
  
  
  /**
   * Stops the stopwatch so getProcessTime covers the time up to the error, but the phase is left
   * unchanged.
   */
  public void error() {
    stopwatch.stop();
    this.statuses.error();
  }

  
  public boolean isConnectionError() {
    return isConnectionError;
  }
  public void connectionError() {
    isConnectionError = true;
  }

  
  public AFHttpPacket$AFHttpMethodType getHttpMethodType() {
    return this.httpMethodType;
  }
  
  
  public String getUrl() {
    return this.url;
  }
  
  
  public abstract AFHttpPacket$AFHttpClientType getHttpClientType();
  
  
  public abstract String getQueryString();
  
  
  public void setTimeout(long timeoutMs) {
    // Clamped to at least 1 ms so that 0 or a negative value cannot be used; for example -5
    // becomes 1.
    this.timeout = Math.max(timeoutMs, 1);
  }
  
  
  public long getTimeout() {
    return this.timeout;
  }
  
  
  public void setHttpPacketHandler(AFHttpPacketHandler<?> handler) {
    this.httpPacketHandler = handler;
  }
  
  
  public long getProcessTime() {
    return stopwatch.getElapsedTime();
  }
  
  
  /**
   * Reads to end of stream in 1024-byte chunks; an empty stream yields an empty array, never null.
   */
  protected byte[] readBytes(InputStream in) throws IOException {
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    
    int bufSize = 1024;
    
    byte[] buffer = new byte[bufSize];
    int len = 0;
    
    while (true) {
      len = in.read(buffer);
      
      if(len == -1) {
        break;
      }
      
      byteBuffer.write(buffer, 0, len);
    }

    
    return byteBuffer.toByteArray();
  }
  
}
