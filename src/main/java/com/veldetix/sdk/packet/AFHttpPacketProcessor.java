/*
 * Queues HTTP packets for background sending through one shared processor: the constructor starts
 * a RequestThreadExecutor that takes packets from a bounded queue and runs each on a pooled
 * thread, while processPacket bypasses the queue.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.util.AFLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;

public class AFHttpPacketProcessor {			// Http Packet의 관리를 담당한다.
	private static AFHttpPacketProcessor instance = null;
	private static int PACKET_QUEUE_SIZE = 20;
	
	public static AFHttpPacketProcessor getInstance() {
		if ( instance == null ) {
			instance = new AFHttpPacketProcessor();
		}
		return instance;
	}
	
	
	/*
	 * Members
	 */
	private BlockingQueue<AFHttpPacket>		packetQueue			= null;
	RequestThreadExecutor 					requestThreadExecutor	= null;
	
	
	/*
	 * Constructure
	 */
	private AFHttpPacketProcessor() {
		packetQueue			= new ArrayBlockingQueue<AFHttpPacket>(PACKET_QUEUE_SIZE);
		requestThreadExecutor	= new RequestThreadExecutor(this, packetQueue);
		requestThreadExecutor.start();
	}
	
	
	/*
	 * Methods
	 */
	public boolean addPacket(AFHttpPacket packet) {
		boolean result;
		try {
			AFLogger.i(this, "[Packet Added]\n" + packet.getHttpMethodType().toString() + " " + packet.getUrl().toString());
			// put blocks while 20 packets are waiting; an interrupt during that wait leaves the
			// packet unqueued and makes addPacket return false.
			packetQueue.put(packet);
			result = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void processPacket(AFHttpPacket packet) {
		// Calls run directly rather than start, so the whole request executes on the caller's
		// thread.
		new RequestThread(this, packet).run();
	}
	
	public ExecutorService getExecutorService() {
		return requestThreadExecutor.getExecutorService();
	}
}
