/*
 * Shows the progress of a fetch run and receives the fetcher's callbacks as an ArticleHandler.
 * Each progress callback queues its label and progress-bar changes with
 * SwingUtilities.invokeLater, so the widgets are touched only on the event thread, whichever
 * thread reports. Articles themselves go straight to ArticleSaver. A run passes through
 * startHeaders, headerFetched for each header, doneHeaders and articleFetched for each body, and
 * ends in finished, stopped or error, each of which disables Cancel and enables OK. The panel goes
 * either into a frame whose OK exits the program or into a modal dialog whose OK only closes it.
 */
package evrodor.gui;

import evrodor.ArticleHandler;
import evrodor.ArticleSaver;
import evrodor.Fetcher;
import evrodor.Main;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class StatusPanel extends JPanel implements ArticleHandler{
  private JLabel status, headers, bodies, saved, warning;
  private JProgressBar progress;
  private JButton cancel, ok;
  private Fetcher f;
  
  public StatusPanel() {
    // A single column of equal-height rows, in the order the components are added.
    super(new GridLayout(0,1,5,5));
    
    add(headers = new JLabel());
    add(bodies = new JLabel());
    add(saved = new JLabel());
    add(warning = new JLabel());
    // The trailing spaces widen the label's preferred size, which sets the width of the packed
    // window.
    add(status = new JLabel("Initializing ArticleFetcher...                                                              "));
    add(progress = new JProgressBar());
    progress.setIndeterminate(true);
    progress.setStringPainted(false);
    add(cancel = new JButton("Cancel"));
    // Cancel stays disabled until setFetcher supplies the fetcher it stops.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        f.stop();
        cancel.setEnabled(false);
      }
    });
    add(ok = new JButton("OK"));
    ok.setEnabled(false);
  }
  
  public void setFetcher(Fetcher f) {
    this.f = f;
    cancel.setEnabled(true);
  }
  
  public void showAsFrame() {
    final JFrame frame;
    frame = new JFrame("Status - evroDor "+Main.VERSION);
    frame.setIconImage(ConfigWindow.evroDorIcon);
    Container cpane = frame.getContentPane();
    cpane.setLayout(new BorderLayout());
    cpane.add("Center", this);
    ok.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        frame.dispose();
        System.exit(0);
      }
    });
    // The window can only be closed with OK, which becomes enabled once the run has ended.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.pack();
    frame.show();
  }
  
  /**
   * Returns the modal dialog without showing it. Showing it blocks the caller until OK disposes of
   * it.
   */
  public JDialog useAsDialog(final JFrame parent) {
    final JDialog dialog;
    dialog = new JDialog(parent, "Status - evroDor "+Main.VERSION, true);
    Container cpane = dialog.getContentPane();
    cpane.setLayout(new BorderLayout());
    cpane.add("Center", this);
    ok.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.setLocationRelativeTo(parent);
    dialog.pack();
    return dialog;
  }
  
  /**
   * Runs on the caller's thread, not on the event thread.
   */
  public void handleArticle(String article, String bucket) throws IOException {
    ArticleSaver.getInstance().handleArticle(article, bucket);
  }
  
  public void postingsLost(int cnt) {
    final int count = cnt;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        warning.setText("Warning: "+count+" Postings lost!");
      }
    });
  }
  
  /**
   * The parameters are copied to finals for the anonymous Runnable. The saved parameter hides the
   * saved label, which is why the label is reached through StatusPanel.this.saved.
   */
  public void finished(boolean nheaders, int articles, int bytes, int saved) {
    final boolean newHeaders = nheaders;
    final int newArticles = articles;
    final int bytesLoaded = bytes;
    final int bytesSaved = saved;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // With no new headers, the bar is set to 1 of 1 so that it shows as complete.
        if(!newHeaders){
           status.setText("Nothing to do.");
           progress.setIndeterminate(false);
           progress.setMaximum(1);
           progress.setValue(1);
        }
        else
          status.setText("Done (loaded "+bytesLoaded+" Bytes).");
        StatusPanel.this.saved.setText("Stored "+newArticles+" articles ("+bytesSaved+" Bytes).");
        cancel.setEnabled(false);
        ok.setEnabled(true);
      }
    });
  }
  
  public void stopped() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        status.setText("Stopped by user.");
        progress.setIndeterminate(false);
        cancel.setEnabled(false);
        ok.setEnabled(true);
      }
    });
  }
  
  /**
   * The range is inclusive, so from 100 to 149 gives a maximum of 50.
   */
  public void startHeaders(int f, int t) {
    final int from = f;
    final int to = t;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        status.setText("Fetching headers.");
        headers.setText("Fetching up to "+(to-from+1)+" message headers ("+from+"-"+to+")");
        progress.setMaximum(to-from+1);
        progress.setMinimum(0);
        progress.setValue(0);
        fetchCount = 0;
        progress.setIndeterminate(false);
        progress.setStringPainted(true);
      }
    });
  }
  
  /**
   * Count of items reported in the current phase. It is reset and incremented only inside queued
   * runnables, so an increment queued before a reset cannot land after it.
   */
  private int fetchCount = 0;
  
  
  public void doneHeaders(int nhFetched, int nBodies, int bytes) {
    final int headersFetched = nhFetched;
    final int bodiesToFetch = nBodies;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        status.setText("Fetching bodies.");
        bodies.setText("Fetched "+headersFetched+" headers ("+bytes+ " Bytes), retrieving "+bodiesToFetch+ " articles.");
        progress.setMaximum(bodiesToFetch);
        progress.setMinimum(0);
        fetchCount = 0;
        progress.setIndeterminate(false);
        progress.setValue(0);
        progress.setStringPainted(true);
        // A maximum of 0 would leave an empty bar; setting 1 of 1 shows the phase as complete.
        if (bodiesToFetch == 0) {
          progress.setMaximum(1);
          progress.setValue(1);
        }
      }
    });
  }
  
  public void articleFetched() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        progress.setValue(++fetchCount);
      }
    });
  }
  
  /**
   * Headers and bodies share one counter, and doneHeaders resets it between the two phases.
   */
  public void headerFetched() { articleFetched(); }
  
  public void error(final String msg) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The message dialog is modal, so the status and buttons change only after the user
        // dismisses it.
        JOptionPane.showMessageDialog(StatusPanel.this, "Error occurred: "+msg);
        status.setText("Internal error");
        progress.setIndeterminate(false);
        cancel.setEnabled(false);
        ok.setEnabled(true);
      }
    });
  }
}
