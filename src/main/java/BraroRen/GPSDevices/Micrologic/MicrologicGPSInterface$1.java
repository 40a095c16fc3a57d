package BraroRen.GPSDevices.Micrologic;

	    /**
	     * Gives the GPS time to come back, then disposes of
	     * the interface's smb window if it is still there.
	     */
	    class RunGPSJob1 extends MicrologicGPSInterface.RunGPSJob {
	    	private final MicrologicGPSInterface gpsInterface;

	    	RunGPSJob1(MicrologicGPSInterface gpsInterface) {
	    		// RunGPSJob is an inner class of MicrologicGPSInterface, so its constructor needs
	    		// an enclosing instance.
	    		gpsInterface.super();
	    		this.gpsInterface = gpsInterface;
	    		}

	    	/**
	    	 * Waits 40 seconds for the GPS. An interrupt is swallowed and only shortens the wait
	    	 * before the window is disposed.
	    	 */
	    	public void run() {
				try {Thread.sleep(40000);}
				catch (Exception ex) {};
				if (gpsInterface.smb != null) {
				 	gpsInterface.smb.dispose();	
				 	gpsInterface.smb = null;
					}
				}
		}
