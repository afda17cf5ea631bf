/*
 * Adds clipboard keys to an AWT text component: Shift+Insert pastes, Ctrl+Insert copies and
 * Shift+Delete cuts, each consuming the key event. The static cmFocus holds the component that
 * last gained focus and is cleared on any focus loss, so the static handleCopy, handleCut and
 * handlePaste act on the focused component and do nothing when none has focus. Paste and cut edit
 * through replace, which overwrites the current selection.
 */
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

class ClipboardManager extends KeyAdapter implements FocusListener {

  TextComponent tc;
  static ClipboardManager cmFocus;

  ClipboardManager(TextComponent tc) {
    this.tc = tc;
    tc.addKeyListener(this);
    tc.addFocusListener(this);
  }

  static void handlePaste() {
    if(cmFocus != null) {
      cmFocus.paste();
    }
  }

  private void paste() {
    try {
      Transferable t =
       tc.getToolkit().getSystemClipboard().getContents(this);
      // Only plain text is pasted; other clipboard contents are ignored.
      if(t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        replace((String)t.getTransferData(DataFlavor.stringFlavor));
      }
    }
    catch(UnsupportedFlavorException e) {p(e);}
    catch(IOException e) {e.printStackTrace();}
  }

  /**
   * KeyPresses, consume those processed.
   */
  public void keyPressed(KeyEvent evt) {
    switch(evt.getKeyCode()) {
      case KeyEvent.VK_INSERT:
      {
        if(evt.isShiftDown()) {
          paste();
          evt.consume();
        }
        else if(evt.isControlDown()) {
          copy();
          evt.consume();
        }
        break;
      }
      case KeyEvent.VK_DELETE:
      {
        if(evt.isShiftDown()) {
          copy();
          replace("");
          evt.consume();
        }
        break;
      }
    }
  }

  void replace(String s) {
    // A non-editable component stays unchanged, so a cut there only copies.
    if(!tc.isEditable()) return;
    int start = tc.getSelectionStart();
    int end = tc.getSelectionEnd();
    // TextArea replaces in place; other components rebuild the whole text and put the caret after
    // the inserted string, e.g. selection 2..5 replaced by "ab" leaves the caret at 4.
    if(tc instanceof TextArea) {
      ((TextArea)tc).replaceRange(s, start, end);
    }
    else {
      String text = tc.getText();
      tc.setText(
       text.substring(0, start)
       + s
       + text.substring(end, text.length())
      );
      tc.setCaretPosition(start + s.length());
    }
  }

  public void focusLost(FocusEvent evt) {
    cmFocus = null;
  }

  private static final void p(Object o) {
    System.out.println(o);
  }

  static void handleCopy() {
    if(cmFocus != null) {
      cmFocus.copy();
    }
  }

  void copy() {
    String s = tc.getSelectedText();
    StringSelection contents = new StringSelection(s);
    tc.getToolkit().getSystemClipboard().setContents(contents, null);
  }

  static void handleCut() {
    if(cmFocus != null) {
      cmFocus.copy();
      cmFocus.replace("");
    }
  }

  public void focusGained(FocusEvent evt) {
    cmFocus = this;
  }

}
