/*
 * Dispatch loop started by AFHttpPacketProcessor: it blocks on the shared queue and hands each
 * packet, wrapped in a RequestThread used as a plain Runnable, to a cached thread pool, so packets
 * run concurrently on threads created as needed.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFGlobal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RequestThreadExecutor extends Thread {
	final AFHttpPacketProcessor processor;	// Http Packet의 관리를 담당한다.
	
	/*
	 * Members
	 */
	private BlockingQueue<AFHttpPacket>		packetQueue			= null;
	private ExecutorService					executorService		= null;
	
	
	/*
	 * Constructure
	 */
	public RequestThreadExecutor(AFHttpPacketProcessor processor, BlockingQueue packetQueue) {
		this.processor = processor;
		
		this.packetQueue = packetQueue;
		executorService = Executors.newCachedThreadPool();
	}
	
	public ExecutorService getExecutorService() {
		return executorService;
	}
	
	/*
	 * Methods
	 */
	@Override
	public void run() {
		while ( true ) {
			AFHttpPacket packet = null;		
			try {
				packet = packetQueue.take();
			} catch (InterruptedException e) {
				// An interrupt is reported and the loop goes back to waiting for the next packet.
				AFGlobal.onExceptionCaught(new AFException(e));
			} 
			
			if ( packet != null ) {
				executorService.execute(new RequestThread(processor, packet));
			}
		}
	}

}
