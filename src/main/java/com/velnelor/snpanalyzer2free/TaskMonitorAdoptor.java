/*
 * Tracks progress for a batch of named tasks and forwards each change to the registered
 * TaskMonitor listeners. notifyStartTasks (or ProgressStart) builds a fresh task array and hands
 * it to each monitor. The setters then update one task by index and ask every monitor to refresh.
 * notifyStopTasks stops the monitors and empties the array. A monitor added after a batch starts
 * does not get that batch's tasks.
 */
package com.velnelor.snpanalyzer2free;

import java.util.Vector;

public class TaskMonitorAdoptor {
	public static class Task {
		public String name = null;
		public int max = 100;
		public int value = 0;
		/**
		 * Starts at STATE_NONE, and no shown method changes it.
		 */
		public int status = STATE_NONE;
		static final int STATE_NONE = 0;
		static final int STATE_RUNNING = 1;
		static final int STATE_DONE = 2;
		static final int STATE_ERROR = 3;
		public Task(String taskName) {
			name = taskName;
		}
	};
	public void setTaskTitle(String title) {
		for (int i=0;i<listTaskMonitor.size();i++) {
			TaskMonitor tm = listTaskMonitor.get(i);
			tm.setTaskTitle(title);
		}
	}
	Task[] tasks = new Task[0];
	public void notifyStartTasks(String[] taskName) {
		// A batch that is still open is replaced, with only a warning, and its task objects are
		// dropped.
		if (tasks.length != 0) {
			System.out.println("Warn!!! try to clear tasks.length = "+tasks.length);
		}
		tasks = new Task[taskName.length];
		for (int i=0;i<taskName.length;i++) {
			tasks[i] = new Task(taskName[i]);
		}
		for (int i=0;i<listTaskMonitor.size();i++) {
			TaskMonitor tm = listTaskMonitor.get(i);
			// Every monitor gets this same array, so later field updates reach it without a copy.
			tm.startMonitor(this,tasks);
		}
	}
	private void notifyMonitors() {
		for (int i=0;i<listTaskMonitor.size();i++) {
			TaskMonitor tm = listTaskMonitor.get(i);
			tm.statusChanged();
		}
	}
	public void setProgressMax(int taskIdx,int max) {
		// An out-of-range index, such as 3 when two tasks were started, throws here and is
		// swallowed, so no monitor is notified.
		try {
			tasks[taskIdx].max = max;
			notifyMonitors();
		} catch (Exception ig) {
			
		}
	}
	public void setProgressValue(int taskIdx,int value) {
		try {
			tasks[taskIdx].value = value;
			notifyMonitors();
		} catch (Exception ig) {
			
		}
	}
	/**
	 * Unlike the setters, this lets an out-of-range index throw to the caller.
	 */
	public int getProgressValue(int taskIdx) {
		return tasks[taskIdx].value;
	}
	public void notifyStopTasks() {
		for (int i=0;i<listTaskMonitor.size();i++) {
			TaskMonitor tm = listTaskMonitor.get(i);
			tm.stopMonitor();
		}
		for (int i=0;i<tasks.length;i++) {
			tasks[i]=null;
		}
		tasks = new Task[0];
	}
	public void addTaskCallback(Runnable r) {
		
	}
	public void clearTaskCallback(Runnable r) {
		
	}
	Vector<TaskMonitor> listTaskMonitor = new Vector<TaskMonitor>();
	public void addTaskMonitor(TaskMonitor tm) {
		listTaskMonitor.add(tm);
	}
	public void clearTaskMonitor() {
		listTaskMonitor.clear();
	}
	public void ProgressStart(String[]tasks) {
		notifyStartTasks(tasks);
	}
	public void ProgressSetMax(int idx,int max) {
		setProgressMax(idx,max);
	}
	public void ProgressSetValue(int idx,int value) {
		setProgressValue(idx,value);
	}
	public void ProgressStop() {
		notifyStopTasks();
	}

	
}
