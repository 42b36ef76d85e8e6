/*
 * Callbacks a display implements to follow TaskMonitorAdoptor tasks from start to stop.
 */
package com.velnelor.snpanalyzer2free;

public
interface
TaskMonitor
{
	public void startMonitor( TaskMonitorAdoptor model, TaskMonitorAdoptor.Task task[] );
	public void statusChanged();
	public void setTaskTitle(String title);
	public void stopMonitor();
}
