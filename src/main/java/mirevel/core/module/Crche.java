/*
 * Checks the licence at startup and then once a day, and starts or stops the engine's applications
 * depending on the result. chtest exits the process if the first License.getLicense call throws.
 * Otherwise it schedules a daily task that first runs at 23:59 today. When a daily check fails,
 * the task stops the applications and starts a five-minute retry on a second timer. That retry
 * starts the applications again and cancels itself once a check passes.
 */
package mirevel.core.module;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import mirevel.annotations.Init;
import mirevel.engine.AppEngine;
import mirevel.license.impl.License;

public class Crche {
	
	  /**
	   * Both timers run on daemon threads, so they do not keep the JVM alive by themselves.
	   */
	  private final Timer timer = new Timer(true);
		
	  private final Timer timer1 = new Timer(true);
	 
	  @Inject AppEngine appEn;
	
	@Init 
	public void chtest() throws Exception{
		   Date date=new Date();//当前日期
		try{
		  License.getLicense();
		  }catch(java.lang.Throwable e){
		  System.exit(0);}
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  //设置日期格式  
		    SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		    Date dt1=sdf1.parse(dateFormat.format(date)+" 23:59:00 ");
	        timer.schedule(new TimerTask() {               
	            @Override
	            public void run() {
	                  try {
						License.getLicense();
						 startTdsApp();
					} catch (Exception e) {
						System.out.println(e.getMessage());
					    stopTdsApp();
					  		timer1.schedule(new TimerTask() { 		 
					    @Override
					    public void run() {
					          try {
							License.getLicense();
					          startTdsApp();
							timer1.cancel();
							
						} catch (Exception e) {
							System.out.println(e.getMessage());
							  stopTdsApp();
							
						}
					    }
					  			  }, 0, 5*60*1000); 
					}
	            }
	          }, dt1, 24*60*60*1000); 
			
	
	    }
	
	public  void stopTdsApp(){
		   List<String> apps=appEn.getAppList();
		   // Only indices 0, 3, 6 and so on are read as application names; with 7 entries, size/3
		   // is 2, so entries 0 and 3 are visited and the last one is ignored.
		   for (int i = 0; i < apps.size()/3; i++) {
			 String   app=apps.get(3*i);
			 if(appEn.getApp(app).isRunning()){
			 appEn.getApp(app).stop();
			
	          }
			 System.out.println("tds app stop");
  		System.out.println("your license has expired，Please re-buy license");
		}
	}
	
	public  void startTdsApp(){
		   List<String> apps=appEn.getAppList();
		   for (int i = 0; i < apps.size()/3; i++) {
			 String   app=apps.get(3*i);
			 if(!appEn.getApp(app).isRunning()){
			 appEn.getApp(app).start();	
	          }
		}
	}
	

    public static void test(){}
	
}
