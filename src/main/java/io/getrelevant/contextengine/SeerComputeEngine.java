package io.getrelevant.contextengine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.getrelevant.service.SeerEventGenerator;

import java.util.Date;

/**
 * Base for periodic engines. Subclasses override Compute. The timer message re-arms itself, and
 * isRunning is true only while one is queued.
 */
public class SeerComputeEngine extends SeerEventGenerator {

	/**
	 * Must differ from any event message id sent to _handler, or events would be treated as timer
	 * ticks.
	 */
	private static final int MESSAGE_COMPUTE_INTERNAL_TIMER = 0x00FF0101;

	public String								_LogTag							= "SeerComputeEngine";
	public long									_computeRunTimeParam= -1;
	public long									_computeIntervalMs	= 86400000;												// 24 hours
	public long									_computeRetryDelayMS= 2 * 60 * 60 * 1000;										// 2 hours
	public Handler		_handler	=	new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
				case MESSAGE_COMPUTE_INTERNAL_TIMER:
					Log.i( _LogTag, "Handler received MESSAGE_COMPUTE_INTERNAL_TIMER.  Attempting compute." );
					// Success waits the full interval, failure the retry delay. A delay <= 0 sends
					// no new timer, which ends the schedule and makes isRunning false.
					long nNextComputeMs = _computeIntervalMs;
					if ( !Compute( null ) ) {
						Log.w( _LogTag, "Compute did not complete.  Retry!" );
						nNextComputeMs = _computeRetryDelayMS;
					}
					else
						Log.i( _LogTag, "Compute successful." );
					if ( nNextComputeMs > 0 )
						_handler.sendEmptyMessageDelayed( MESSAGE_COMPUTE_INTERNAL_TIMER, nNextComputeMs );
					Log.i( _LogTag, "Compute engine scheduled to run in " + nNextComputeMs + " ms." );
					break;
				default:
					if( Compute( msg ) ) {
						Log.i( _LogTag, "Compute successful." );
					} else {
						Log.w( _LogTag, "Compute did not complete.  Retry!" );
						// The Looper recycles msg after handleMessage returns, so a copy is
						// queued.
						_handler.sendMessageDelayed( Message.obtain( msg ), _computeRetryDelayMS );	// msg is still in use
						Log.i( _LogTag, "Compute engine scheduled to run in " + _computeRetryDelayMS + " ms." );
					}
					break;
			}
		}
	};

	public void Start() {
		if ( isRunning() ) {
			Log.i( _LogTag, "Start() called on already running plugin" );
		}
		else {
			Log.i( _LogTag, "Start()" );

			// first, determine the running time for the engine
			long nNextComputeMs = _computeRunTimeParam;
			long nComputeDelayMs;
			Date computeTime = new Date();

			// _computeRunTimeParam is milliseconds past local midnight. For example, 9000000 gives
			// 2 h, then 1800000 left gives 30 min and 0 s, i.e. 02:30:00 today.
			if ( -1 != nNextComputeMs ) {
				// caller specified a precise time to start

				// therefore, determine how long from NOW we should delay the run
				long nNowMs = computeTime.getTime();

				// split the time of day into hours, minutes and seconds
				computeTime.setHours( (int)(nNextComputeMs / 3600000L) );
				nNextComputeMs %= 3600000L;
				computeTime.setMinutes( (int)(nNextComputeMs / 60000L));
				computeTime.setSeconds( (int)(nNextComputeMs % 60000L / 1000L));
				nComputeDelayMs = computeTime.getTime() - nNowMs;

				if ( nComputeDelayMs < 0 ) {
					// can't specify a time in the PAST; therefore, add sufficient time to bring to a valid value
					// (without an interval, the same time tomorrow)
					while ( nComputeDelayMs < 0 ) {
						// Steps forward by whole intervals until not in the past. For a target of
						// 02:30 at 03:00 with a 30 min interval, -1800000 becomes 0 and it runs at
						// once.
						nComputeDelayMs += _computeIntervalMs > 0 ? _computeIntervalMs : 86400000L;
					}
				}
			}
			else {
				// caller has left it up to us; therefore, we START immediately, plus a small kick
				nComputeDelayMs = 5000;
			}

			_handler.sendEmptyMessageDelayed( MESSAGE_COMPUTE_INTERNAL_TIMER, nComputeDelayMs );
			Log.i( _LogTag, "Compute engine scheduled to run in " + computeTime.toString() + " (" + nComputeDelayMs + " ms from now)"  );
		}
	}

	public void Stop() {
		if ( !isRunning() ) {
			Log.i( _LogTag, "Stop() called on already stopped plugin" );
		}
		else {
			Log.i( _LogTag, "Stop()" );
			// Only the timer is cancelled. Event messages still reach Compute.
			_handler.removeMessages( MESSAGE_COMPUTE_INTERNAL_TIMER );
		}
	}

	public boolean isRunning() {
		return _handler.hasMessages( MESSAGE_COMPUTE_INTERNAL_TIMER );
	}

	public boolean Compute(Message msg) {
		Log.i( _LogTag, "Compute() : Msg = " + msg );
		return true;
	}

}
