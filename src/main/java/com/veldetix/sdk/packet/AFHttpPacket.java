/*
 * Common base for all request packets: it holds the method, URL, timeout, a phase, status flags
 * and a stopwatch. start and finish move the phase from INITIATED to IN_PROGRESS and then FINISHED
 * while timing the request. Each phase change posts a Message to the registered handler, with the
 * packet as obj and the new phase's ordinal as what; AFHttpPacketHandler decodes it. cancel sets
 * CANCELED and drops the handler so later phase changes post nothing; error sets ERROR and stops
 * the clock without changing the phase. QueryString collects parameters as strings and joins them
 * into key=value pairs separated by "&".
 */
package com.veldetix.sdk.packet;

import android.os.Message;

import com.veldetix.sdk.etc.AFGlobal.OS_TYPE;
import com.veldetix.sdk.etc.AFPhase;
import com.veldetix.sdk.etc.AFStatuses;
import com.veldetix.sdk.util.AFStopwatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public abstract class AFHttpPacket {
  
  
  private Phase phase = new Phase(this);
  private Statuses statuses = new Statuses(this);
  
  /**
   * Separate from the ERROR status: only connectionError sets it and nothing here clears it.
   */
  private boolean isConnectionError = false;
  
  private AFHttpMethodType httpMethodType = null;
  private String url = null;
  /**
   * Zero until setTimeout is called.
   */
  private long timeout;
  
  
  /**
   * Package-private so Phase can read it when posting phase changes; null means nobody is told.
   */
  AFHttpPacketHandler<?> httpPacketHandler = null;
  private AFStopwatch stopwatch = null;
  
  
  public AFHttpPacket(final AFHttpMethodType httpMethodType, final String url) {
    this.httpMethodType = httpMethodType;
    this.url = url;
    
    this.stopwatch = new AFStopwatch();
  }

  
  public boolean isInitiated() {
    return phase.isPhase(Phase.PhaseEnum.INITIATED);
  }

  
  public boolean isInProgress() {
    return phase.isPhase(Phase.PhaseEnum.IN_PROGRESS);
  }

  
  public boolean isFinished() {
    return phase.isPhase(Phase.PhaseEnum.FINISHED);
  }

  
  /**
   * The stopwatch starts before the phase change, so the handler is already notified of a running
   * clock.
   */
  public void start() {
    stopwatch.start();
    phase.start();
  }

  
  public void finish() {
    stopwatch.stop();
    phase.finish();
  }
  
  
  public boolean isPhase(final Phase.PhaseEnum phase) {
    return this.phase.getPhase() == phase;
  }

  
  public Phase.PhaseEnum getPhase() {
    return this.phase.getPhase();
  }
  
  
  public boolean isCanceled() {
    return statuses.isCanceled();
  }
  
  
  public boolean isError() {
    return statuses.isError();
  }
  
  
  /**
   * Clearing the handler here stops any later finish from posting a FINISHED message.
   */
  public void cancel() {
    this.statuses.cancel();
    
    setHttpPacketHandler(null);
  }
  
  
  /**
   * Stops the clock so getProcessTime covers work up to the failure; the phase stays as it was.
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

  
  public AFHttpMethodType getHttpMethodType() {
    return this.httpMethodType;
  }
  
  
  public String getUrl() {
    return this.url;
  }
  
  
  public abstract AFHttpClientType getHttpClientType();
  
  
  public abstract String getQueryString();
  
  
  /**
   * Clamped to at least 1, so 0 or -5 both become 1.
   */
  public void setTimeout(long timeoutMs) {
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
   * Reads in 1024-byte chunks until read returns -1; an empty stream gives an empty array, and the
   * stream is left open.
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

  static class Phase extends AFPhase<AFHttpPacket, Phase.PhaseEnum> {


    public Phase(AFHttpPacket owner) {
      super(owner, PhaseEnum.INITIATED);
    }

  
    @Override
    protected void onPhaseChanged(PhaseEnum oldPhase, PhaseEnum newPhase) {
      super.onPhaseChanged(oldPhase, newPhase);
    
      // Read at the moment of change, so a handler set or cleared later affects only later
      // changes.
      AFHttpPacketHandler<?> handler = owner.httpPacketHandler;
      if(handler != null) {
        Message msg = new Message();
        msg.obj = owner;
        // The ordinal is what the handler maps back with values(), so reordering PhaseEnum changes
        // the meaning of messages.
        msg.what = newPhase.ordinal();
      
        handler.sendMessage(msg);
      }
    }


    public void start() {
      setPhase(PhaseEnum.IN_PROGRESS);
    }
    public boolean isInProgress() {
      return isPhase(PhaseEnum.IN_PROGRESS);
    }
    public void finish() {
      setPhase(PhaseEnum.FINISHED);
    }
    public boolean isFinished() {
      return isPhase(PhaseEnum.FINISHED);
    }

    /**
     * Declaration order matters: ordinals are sent in Message.what.
     */
    enum PhaseEnum {

      INITIATED,
      IN_PROGRESS,
      FINISHED

    }
  
  
  }

  static class Statuses extends AFStatuses<AFHttpPacket, Statuses.StatusEnum> {

    public Statuses(AFHttpPacket owner) {
      super(owner, EnumSet.noneOf(StatusEnum.class));
    }

  

    public void error() {
      setOn(StatusEnum.ERROR);
    }
    public boolean isError() {
      return isOn(StatusEnum.ERROR);
    }

    public void cancel() {
      setOn(StatusEnum.CANCELED);
    }
    public boolean isCanceled() {
      return isOn(StatusEnum.CANCELED);
    }

    enum StatusEnum {

      ERROR,
      CANCELED;
  
    }


  }

  /**
   * A Hashtable, so keys and values can't be null and formatQuery emits pairs in table order, not
   * insertion order.
   */
  static class QueryString extends Hashtable<String, String> {
  
  
    private static final long serialVersionUID = 6645626785761111368L;

    final AFHttpPacket packet;
  
  
    QueryString(AFHttpPacket packet) {
      this.packet = packet;
    }
  
  
    @Override
    public synchronized String put(String key, String value) {
      // Hashtable rejects null values, so "" + null turns them into the text "null".
      return super.put(key, value == null ? ("" + value) : value);
    }
  
  
    public String put(String key, long value) {
      return super.put(key, Long.toString(value));
    }
  
  
    public String put(String key, int value) {
      return super.put(key, Integer.toString(value));
    }
  
  
    public String put(String key, OS_TYPE value) {
      // A null OS_TYPE is sent as INVALID, and each value travels as its ordinal number.
      return put(key, (value == null ? OS_TYPE.INVALID : value).ordinal());
    }
  
  
    public String put(String key, boolean value) {
      return super.put(key, Boolean.toString(value));
    }
  
  
    /**
     * Joins entries without encoding them, so callers must encode values first; {a=1, b=2} yields
     * "a=1&b=2" or "b=2&a=1".
     */
    public String formatQuery() {
      StringBuilder sb = new StringBuilder();
    
      Map.Entry<String, String> row;
      Iterator<Map.Entry<String, String>> iterator = entrySet().iterator();
    
      while(iterator.hasNext()) {
        row = iterator.next();
        // Adds "&" only between pairs, so an empty table gives "".
        if(sb.length() > 0) {
          sb.append("&");
        }
        sb.append(row.getKey());
        sb.append("=");
        sb.append(row.getValue());
      }
    
      return sb.toString();
    }
  

  
  }

  enum AFHttpClientType {

    HTTP_URL_CONNECTION,
    DEFAULT_HTTP_CLIENT
  
  }

  public enum AFHttpMethodType {

    GET,
    PUT,
    POST;
  
  }
  
}
