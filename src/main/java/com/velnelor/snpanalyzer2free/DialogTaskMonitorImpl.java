/*
 * Shows task progress for an applet in a non-modal dialog with one labelled bar per task.
 * startMonitor creates the dialog once, on first use, owned by the applet's enclosing frame. It
 * then rebuilds the rows for the given tasks, centres the dialog and shows it. statusChanged
 * copies each task's value and maximum into its bar, and stopMonitor pauses and then disposes the
 * dialog. The dialog object is kept and reused by the next startMonitor, and setTaskTitle is
 * passed to the adoptor only once startMonitor has stored one.
 */
package com.velnelor.snpanalyzer2free;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class DialogTaskMonitorImpl implements TaskMonitor {

	JApplet parent = null;

	public DialogTaskMonitorImpl(JApplet _parent) {
		parent = _parent;
	}

	ProgressDialog dlg = null;

	TaskMonitorAdoptor adoptor = null;
	TaskMonitorAdoptor.Task[] tasks = null;

	@Override
	public void startMonitor(TaskMonitorAdoptor _adoptor, TaskMonitorAdoptor.Task[] tasks) {
		this.adoptor = _adoptor;
		this.tasks = tasks;

		if (dlg == null) {
			Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
			dlg = new ProgressDialog(f);
		}
		// Rebuilding the rows calls pack, so this must run before the centring below; otherwise
		// the old size would be used.
		dlg.RemakePaneStatus(tasks);

		// Center dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension componentSize = dlg.getSize();
		// Example: on a 1920×1080 screen, a 300×200 dialog is placed at (810, 440).
		dlg.setLocation((screenSize.width / 2) - (componentSize.width / 2), (screenSize.height / 2) - (componentSize.height / 2));

		dlg.setVisible(true);
		dlg.requestFocus();
	}

	@Override
	public void statusChanged() {
		// Before startMonitor there are no tasks and there may be no dialog, so updates are
		// ignored. The tasks array must match the one the rows were built from, because bars are
		// paired with tasks by index.
		if (tasks != null) {
			dlg.UpdatePaneStatus(tasks);
		}

	}

	/**
	 * The engine's progress reader and the command that started it both stop the monitor, often at
	 * the same moment; two threads disposing one dialog at once can leave one of them waiting for
	 * ever, so the stops run one after the other.
	 */
	@Override
	public synchronized void stopMonitor() {
		try {
			dlg.isBtnOkPressed();

			// Keeps the finished bars on screen briefly before the dialog closes; an interrupt
			// cuts the pause short and is kept, any other failure here, including a null dialog,
			// is swallowed.
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			// Disposing only releases the window; dlg stays set, so a later startMonitor shows the
			// same dialog again.
			dlg.dispose();

		} catch (Exception e) {
		}
	}

	/**
	 * Window with a heading, a central status grid of label and bar pairs, and OK and Cancel
	 * buttons below; each button records its choice in bBtnOkPressed and closes the window.
	 */
	static class ProgressDialog extends JDialog {

		public ProgressDialog(Frame parent) {
			super(parent);
			// Non-modal, so setVisible in startMonitor returns at once and the caller keeps
			// running.
			setModal(false);
			setContentPane(MakeGUI());
		}

		private boolean bBtnOkPressed = false;

		public boolean isBtnOkPressed() {
			return bBtnOkPressed;
		}

		JPanel panelStatus = null;

		private JPanel MakeGUI() {

			JPanel root = new JPanel();
			root.setBackground(Color.white);
			root.setLayout(new BorderLayout());

			JLabel panelWait = new JLabel(
					"<html><table border=0><tr><td><img src='http://snp.example/snpanalyzer/2.0/progress.gif'></td><td> <H4>SNPAnalyzer2 / Computing...</H4></td></tr></table><HR></html>", JLabel.LEADING);
			panelWait.setVerticalAlignment(JLabel.TOP);
			panelWait.setPreferredSize(new Dimension(250, 40));
			root.add(panelWait, BorderLayout.NORTH);

			JButton btnOK = new JButton("OK");
			btnOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bBtnOkPressed = true;
					dispose();
				}
			});
			JButton btnCancel = new JButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bBtnOkPressed = false;
					dispose();
				}
			});

			JPanel panelControl = new JPanel();
			panelControl.add(btnOK);
			panelControl.add(btnCancel);
			root.add(panelControl, BorderLayout.SOUTH);

			// Status Pane
			panelStatus = new JPanel();
			panelStatus.setLayout(new SpringLayout());
			root.add(panelStatus, BorderLayout.CENTER);

			return root;

		}

		JLabel[] labelProgress = new JLabel[] {};
		JProgressBar[] progress = new JProgressBar[] {};

		public void UpdatePaneStatus(TaskMonitorAdoptor.Task[] tasks) {
			for (int i = 0; i < progress.length; i++) {
				progress[i].setMaximum(tasks[i].max);
				progress[i].setValue(tasks[i].value);

				// A negative maximum means the total is unknown: the bar animates and reads "...".
				// Otherwise it reads value/max, e.g. 3/10.
				if (tasks[i].max < 0) {
					if (!progress[i].isIndeterminate()) {
						progress[i].setIndeterminate(true);
					}
					progress[i].setString("...");
				} else {
					if (progress[i].isIndeterminate()) {
						progress[i].setIndeterminate(false);
					}
					progress[i].setString(String.valueOf(tasks[i].value) + "/" + String.valueOf(tasks[i].max));
				}
			}

		}

		Dimension dmProgress = new Dimension(200, 20);

		public void RemakePaneStatus(TaskMonitorAdoptor.Task[] tasks) {
			panelStatus.removeAll();

			labelProgress = new JLabel[tasks.length];
			progress = new JProgressBar[tasks.length];

			for (int i = 0; i < progress.length; i++) {
				labelProgress[i] = new JLabel(tasks[i].name, JLabel.LEFT);
				progress[i] = new JProgressBar();
				progress[i].setStringPainted(true);

				panelStatus.add(labelProgress[i]);
				panelStatus.add(progress[i]);

			}
			// Lays the label and bar pairs out as tasks.length rows of two columns.
			SpringUtilities.makeCompactGrid(panelStatus, tasks.length, 2, 6, 6, 6, 6);
			pack();

		}

	}

	@Override
	public void setTaskTitle(String title) {
		if (adoptor != null) {
			adoptor.setTaskTitle(title);
		}

	}

}
