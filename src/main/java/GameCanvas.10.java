/*
 * Holds the game screen's state machine, input flags and forum/SMS networking. Key handlers turn
 * key codes into changes of screenState, cursor and dialog flags, and updateCommands maps that
 * state onto a pair of softkey labels. The forum side shares a static httpClient: callers set the
 * static requestType before startDownload, and onHttpStatus later reads it to pick the status text
 * or form to show. showTextPage fills messageLines through wrapText, which needs the static
 * defaultFont to be set before it runs.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Registered as the CommandListener of the forum forms it builds, so their back, send and paging
 * commands arrive in commandAction.
 */
public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {
 public boolean menuOpened = false;            // 菜单是否已打开
 /**
  * Set to true whenever the fire key or 5 is released.
  */
 public boolean abortRequested = false;
 /**
  * Set to true when the save dialog is confirmed in handleSaveKey.
  */
 public boolean gameOverRequested;


/**
 * Values used here are 1, 2, 3, 4, 6, 7, 8 and 887; screens entered from the menu first store the
 * current value in returnState so it can be restored.
 */
public int screenState = 0;                   // 当前屏幕状态
/**
 * Equals the case -5 code in keyReleased, so the fire key is recognised the same way on press and
 * release.
 */
static final byte FIRE_KEY = -5; // 确认键键码
public final int[] fixedTable;
public int[] dataTable;

 public int returnState = 0;                   // 返回的状态
 public String[] helpLines;                    // 帮助文字数组
 public int eventCode;                    // 事件代码
 public boolean autoFire2;
 public boolean UP;                     // 向上按键标志
 public boolean fireHeld;
 public boolean LEFT;                        // 左移标志
 public boolean fireKey;                      // 开火按钮标志
 public boolean RIGHT;                       // 右移标志
 public boolean DOWN;                        // 向下按键标志
 public boolean fireFlag;                     // 开火标志
 // 菜单和界面相关变量
 public int cursor;                           // 菜单光标位置
 /**
  * Selected row of the dialog in handleDialogKey, kept within 0..maxOption.
  */
 public int baseStage;
 /**
  * Two-row toggle (0 or 1) for the option dialog that confirmFlag opens.
  */
 public int bonusScore2;
 public boolean inGameFlag;
 public boolean confirmDialogOpen;
 /**
  * True while the option dialog is open; updateCommands checks it before the other dialog flags.
  */
 public boolean confirmFlag;

 /**
  * Cleared to 0 each time fire is released.
  */
 public int enemyKills;
 public int cameraY = 0;
 public int animFrame2 = 0;
 public int dirty = 0;

 public boolean bossWarned;
 public boolean bossActive;
 public boolean finalStage;       // 是否为最终关卡

 /**
  * Toggles between 0 and 1 in the save dialog and is written to settings[2] on confirm.
  */
 public int choice;             // 玩家当前菜单选项
 /**
  * True while the save dialog is open; openSaveDialog sets it and handleSaveKey clears it.
  */
 public boolean caseFlag;
 /**
  * 0/1 choice of the dialog that formFlag opens, also stored in settings[2].
  */
 public int menuCountB;

public boolean formFlag;
/**
 * settings[1] is a 0/1 switch that decides playTrack or stopTrack, settings[2] holds the last
 * two-way choice, and settings[0] or settings[3] is the top row index in handleDialogKey.
 */
public byte[] settings;               // 游戏设置数组
public int gameMode;
/**
 * Track argument used when play resumes; handleOptionKey sets it to -1 when settings[1] is turned
 * off outside screen 2.
 */
public int initParam;
public int defaultItem;


    protected final Font font;

/**
 * Lower edge used by handleScrollKey to work out how many help lines fit.
 */
int bottomY;                    // 底部Y坐标

    private Dragon midlet; // MIDlet 对象

/**
 * Index of the first visible help line.
 */
private int scrollOffset;                     // 滚动偏移

    private int counter2;

    Image backBuffer;


 /**
  * Query parameters such as c=getMSG are appended directly to this prefix.
  */
 static String baseUrl; // 论坛服务器地址前缀
 /**
  * 0 scene download, 1 notice, 2 send, 3 message list; it is static, so the last request started
  * decides how every later status callback is shown.
  */
 static int requestType; // 当前HTTP请求类型
 static final String downloadDoneMessage = "\u4E0B\u8F7D\u5B8C\u6210\uFF0C\u4FDD\u5B58\u6570\u636E\uFF01"; //下载完成，保存数据！
 static final String receivingMessage = "\u6B63\u5728\u63A5\u6536\u6570\u636E..."; //正在接收数据...
 // 游戏论坛相关
 static final String[] commentLabels = { "\u4F5C\u8005\u540D\u5B57\uFF1A", "\u53D1\u8A00\u5185\u5BB9\uFF1A" }; //作者名字：", "发言内容："
 static String readLabel = "\u8BFB\u53D6"; //读取
 static Downloader httpClient = new Downloader(); // HTTP下载器实例
 static Font defaultFont;
 static int aboutSelection;
 static int bestKills; // 论坛消息页码
 static String[] messageLines; // 消息行数组
 /**
  * Holds the display duration in milliseconds passed to showTextPage.
  */
 int bossSpawnTime;
 int accumulator;
 boolean connectionFailed; // 连接失败标志
 boolean delayActive;

 /**
  * In MIDP, command type 2 is BACK and type 4 is OK.
  */
 Command backCommand = new Command("\u8FD4\u56DE", 2, 0); //返回
 Command sendCommand = new Command("\u53D1\u9001", 4, 0); //发送
 Command nextPageCommand = new Command("\u4E0B\u4E00\u9875", 4, 0); //下一页
 Command prevPageCommand = new Command("\u4E0A\u4E00\u9875", 4, 0); //上一页
 // 论坛输入表单控件
 TextField authorField; // 作者输入框
 TextField contentField; // 发言内容输入框
 /**
  * Chooses a left and right softkey label pair, or null for a side, from screenState together with
  * the dialog flags open on that screen.
  */
 private void updateCommands() {
  switch (screenState) {
          case 1:
           setAuthorAndContent(null, null); break;
      case 2:
       // On screen 2 the bossActive submenu gets its own labels, and confirmFlag takes priority
       // inside it.
       if (bossActive) {
        if (confirmFlag) setAuthorAndContent("\u66F4\u6539", "\u8FD4\u56DE");
        else setAuthorAndContent("\u9009\u62E9", "\u8FD4\u56DE");
       } else setAuthorAndContent("\u83DC\u5355", "\u5F00\u59CB"); break;
      case 3:
       // Priority on screen 3: the option dialog first, then any of the save, reply or row
       // dialogs, then the plain menu, where bossWarned drops the right label.
       if (inGameFlag) {
        if (confirmFlag) setAuthorAndContent("\u66F4\u6539", "\u8FD4\u56DE");
        else if (caseFlag || formFlag || confirmDialogOpen) setAuthorAndContent("\u9009\u62E9", "\u8FD4\u56DE");
        else setAuthorAndContent("\u9009\u62E9", bossWarned ? null : "\u8FD4\u56DE");
       } else {
        if (bossWarned) setAuthorAndContent(null, "\u83DC\u5355");
        else setAuthorAndContent(null, null);
       }
          break;

           case 4:
       if (inGameFlag) {
        if (confirmFlag) setAuthorAndContent("\u66F4\u6539", "\u8FD4\u56DE");
        else setAuthorAndContent("\u9009\u62E9", "\u8FD4\u56DE");
       } else {
        // When gameMode is above 10, finalStage chooses between the two existing labels; otherwise
        // the skip label is shown.
        if (gameMode > 10) {
         if (finalStage) setAuthorAndContent("\u7ED3\u8BED", "\u83DC\u5355"); //结语
         else setAuthorAndContent("\u4E0B\u4E00\u5173", "\u83DC\u5355"); //下一关
        } else setAuthorAndContent("\u7565\u8FC7", "\u83DC\u5355"); //略过
       }
          break;

           case 6:
           case 7:
       setAuthorAndContent(null, "\u8FD4\u56DE");
          break;

           case 8:
          setAuthorAndContent(null, "\u8FD4\u56DE");
          break;

           default:
          break;
  }
 }
 /**
  * Two-row save dialog: up/down or 2/8 flip choice, and 5, -6 or fire store it, save, and drop to
  * screen 3 with a game-over request; -7 just closes.
  */
 private void handleSaveKey(int keyCode) {
  if (keyCode == -1 || keyCode == -2 || keyCode == 50 || keyCode == 56) {
   if (choice == 0) choice = 1;
   else choice = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   System.out.println("9999999");
   settings[2] = (byte) choice;
   saveProgress(0);
   screenState = 3;
   caseFlag = false;
   gameOverRequested = true;
   inGameFlag = false;
  }
  else if (keyCode == -7) caseFlag = false;
 }

 private void handleScrollKey(int keyCode) {
  // Visible line count: 20 px are reserved and each line takes font height plus 1. Example:
  // bottomY 208 and height 15 give 188/16 = 11 lines, so with 30 help lines scrollOffset stops at
  // 19.
  int maxLines = (bottomY - 20) / (font.getHeight() + 1);
  if ((keyCode == -1 || keyCode == 50) && scrollOffset > 0) {
   scrollOffset--;
   repaint();
  }
  else if ((keyCode == -2 || keyCode == 56) && scrollOffset < helpLines.length - maxLines) {
   scrollOffset++;
   repaint();
  }
  else if (keyCode == -7 || keyCode == FIRE_KEY) screenState = returnState;
 }

 /**
  * Cursor wraps within 1..7, so row 0 is never reached here; from 1, up gives 7.
  */
 private void handleMenuKey(int keyCode) {
  if (keyCode == -1 || keyCode == 50) {
   cursor--;
   if (cursor == 0) cursor = 7;
  }
  else if (keyCode == -2 || keyCode == 56) {
   cursor++;
   if (cursor == 8) cursor = 1;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) confirmMenuItem();
  else if (keyCode == -7 && screenState == 2) bossActive = false;
 }

 /**
  * Cursor wraps over the full 0..7 range; -7 resumes play the same way row 0 does.
  */
 private void handleMainKey(int keyCode) {
  if (keyCode == -1 || keyCode == 50) {
   cursor--;
   if (cursor == -1) cursor = 7;
  }
  else if (keyCode == -2 || keyCode == 56) {
   cursor++;
   if (cursor == 8) cursor = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   System.out.println("111");
   confirmMenuItem();
   System.out.println("222");
  }
  else if (keyCode == -7) {
   playTrack(initParam);
   inGameFlag = false;
  }
 }

 /**
  * Runs the action of the highlighted row; rows 3, 4 and 6 save screenState in returnState before
  * switching so the sub-screen can return to where it was opened.
  */
 private void confirmMenuItem() {
  if (cursor == 0) { inGameFlag = false; playTrack(initParam); }
  else if (cursor == 1) openSaveDialog();
  else if (cursor == 2) { menuCountB = 0; formFlag = true; }
  else if (cursor == 3) { scrollOffset = 0; returnState = screenState; screenState = 6; }
  else if (cursor == 4) { returnState = screenState; screenState = 8; }
  else if (cursor == 5) { bonusScore2 = 0; confirmFlag = true; }
  else if (cursor == 6) { returnState = screenState; screenState = 887; }
  else if (cursor == 7) {
   // Row 7 quits the MIDlet only from screen 2; on any other screen it reopens the menu.
   if (screenState == 2) {
    stopTrack();
    // destroyApp is called directly because the platform does not call it after notifyDestroyed.
    midlet.destroyApp(false);
   //表示应用程序已经准备好（或应该或必须）终止，并永久离开运行状态。
    midlet.notifyDestroyed();
   } else openMenu();
  }
 }

 /**
  * Every time the save dialog opens, the first row is selected.
  */
 private void openSaveDialog() { choice = 0; caseFlag = true; }

 /**
  * Works like handleSaveKey, but a confirmed choice goes on to the row dialog at row 0 instead of
  * leaving the menu.
  */
 private void handleReplyKey(int keyCode) {
  if (keyCode == -1 || keyCode == -2 || keyCode == 50 || keyCode == 56) {
   if (menuCountB == 0) menuCountB = 1;
   else menuCountB = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   System.out.println("888888");
   settings[2] = (byte) menuCountB;
   saveProgress(0);
   formFlag = false;
   confirmDialogOpen = true;
   baseStage = 0;
  }
  else if (keyCode == -7) formFlag = false;
 }

 /**
  * Rows run 0..maxOption, where settings[2] chooses the bound. Example: settings[2]=0 and
  * settings[0]=3 give rows 0,1,2,3, and up from 0 goes to 3. Confirming any row above 0 starts
  * loading on screen 3; row 0 only closes the dialog.
  */
 private void handleDialogKey(int keyCode) {
  byte maxOption = 0;
  if (settings[2] == 0) maxOption = settings[0];
  else maxOption = settings[3];
  if (keyCode == -1 || keyCode == 50) {
   baseStage--;
   if (baseStage == -1) baseStage = maxOption;
  }
  else if (keyCode == -2 || keyCode == 56) {
   baseStage++;
   if (baseStage == maxOption + 1) baseStage = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   if (baseStage > 0) {
    System.out.println("343434");
    screenState = 3;
    inGameFlag = false;
    loadingFlag = true;
   }
   confirmDialogOpen = false;
  }
  else if (keyCode == -7) confirmDialogOpen = false;
 }

 /**
  * Row 0 closes and saves. Row 1 flips settings[1], which takes effect at once on screen 2 and
  * otherwise only changes initParam for the next resume. The flip is saved when the dialog closes.
  */
 private void handleOptionKey(int keyCode) {
  if (keyCode == -1 || keyCode == 50 || keyCode == -2 || keyCode == 56) {
   if (bonusScore2 == 1) bonusScore2 = 0;
   else bonusScore2 = 1;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   switch (bonusScore2) {
    case 0: confirmFlag = false; saveProgress(0); break;
    case 1:
     // 1 - x swaps 0 and 1.
     settings[1] = (byte)(1 - settings[1]);
     if (screenState == 2) {
      if (settings[1] == 1) playTrack(0);
      else stopTrack();
     } else {
      if (settings[1] == 1) initParam = defaultItem;
      else initParam = -1;
     }
     break;
   }
  }
  else if (keyCode == -7) {
   confirmFlag = false;
   saveProgress(0);
  }
 }

 private void openMenu() { screenState = 2; menuOpened = true; }

 /**
  * Set by handleDialogKey when a row above 0 is confirmed.
  */
 public boolean loadingFlag;
 protected void keyRepeated(int keyCode) {}

    /**
     * Arrow and numpad codes clear the same flags, so either key set works. eventCode becomes 16
     * on every release, including keys not listed.
     */
    protected void keyReleased(int keyCode) {
     switch (keyCode) {
      case -5: case Canvas.KEY_NUM5: fireKey = false; fireFlag = false; abortRequested = true; enemyKills = 0; break;
      case -4: case Canvas.KEY_NUM6: RIGHT = false; break;//右移
      case -3: case Canvas.KEY_NUM4: LEFT = false; break;//左移
      case -2: case Canvas.KEY_NUM8: DOWN = false; break;//下移
      case -1: case Canvas.KEY_NUM2: UP = false; break;
      case Canvas.KEY_NUM1: autoFire2 = false; break;
      case Canvas.KEY_NUM3: fireHeld = false; break;
     }
     eventCode = 16;
    }

 /**
  * Anchor 20 is Graphics.TOP|Graphics.LEFT; a null image draws nothing.
  */
 public static void drawImageSafe(Graphics g, Image img, int x, int y) {
  if (img != null) g.drawImage(img, x, y, 20);
 }
 // 以阻塞方式发送短信，返回是否发送成功。
    public boolean sendSms(String number, String message) {
     boolean result = false;
     MessageConnection connection = null;
     try {
      String destination = "sms://" + number; // 短信接收方地址
      connection = (MessageConnection) Connector.open(destination); // 打开短信连接
      TextMessage textMsg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE); // 创建文本消息
      textMsg.setAddress(destination); // 设置消息目标地址
      textMsg.setPayloadText(message); // 设置消息体文本内容
      connection.send(textMsg); // 阻塞发送短信，直到完成或出错
      result = true; // 发送成功
     } catch (Throwable t) {
      result = false; // 任何异常都将 result 置为 false
     }
     // A failed close turns a successful send into false, and a connection that never opened also
     // gives false.
     if (connection != null) {
      try {
       connection.close(); // 关闭连接
      } catch (Exception e) {
       result = false;
      }
     } else {
      result = false;
     }
     return result; // 返回发送结果, true: 发送成功；false: 发送失败或资源异常。
    }

 /**
  * The author field takes at most 10 characters with the URL constraint, and content takes 128;
  * the form replaces the current display until back or send is chosen.
  */
 public void openPostForm() {
     Form form = new Form("\u6E38\u620F\u8BBA\u575B"); // "游戏论坛"
     // 初始化两个输入框
     authorField = new TextField(commentLabels[0], "", 10, TextField.URL);
     contentField = new TextField(commentLabels[1], "", 128, TextField.ANY);
     form.append(authorField);
     form.append(contentField);
     form.addCommand(backCommand);
     form.addCommand(sendCommand);
     form.setCommandListener(this);
     Dragon.display.setCurrent(form);
    }

 /**
  * The lead byte picks the form: high bit clear means one byte, 0x20 set means three bytes with 4
  * payload bits, otherwise two bytes with 5. Example: C3 A9 gives (0x03<<6)+0x29 = 0xE9.
  */
 public static String decodeUtf8(byte[] data, int offset, int length) {//offset：起始下标，length：要解码的有效字节数量。
     // Each source byte yields at most one char, so length*2 is more than enough room.
     char[] chars = new char[length * 2];//chars[]是临时数组，用于装解码后的Unicode字符串
     int srcIdx = 0;
     int dstIdx = 0;
     while (srcIdx < length) {
      try {
       char ch;
       if ((data[srcIdx + offset] & 0x80) != 0) {
        if ((data[srcIdx + offset] & 0x20) != 0) {
         ch = (char)((char)(((data[srcIdx + offset] & 0x0F) << 12) + ((char)(data[srcIdx + 1 + offset] & 0x3F) << 6))
          + (data[srcIdx + 2 + offset] & 0x3F));
         srcIdx += 3;
        } else {
         ch = (char)(((data[srcIdx + offset] & 0x1F) << 6) + (data[srcIdx + 1 + offset] & 0x3F));
         srcIdx += 2;
        }
       } else {
        ch = (char)data[srcIdx + offset];
        srcIdx++;
       }
       chars[dstIdx++] = ch;
      } catch (Exception e) {
      }
     }
     // 从索引1开始拷贝，所得到的新字符串不包括 chars[0]这个字符。
     String result = new String(chars, 1, dstIdx);
     return result;
 }

 // 网络请求状态回调：根据当前请求类型显示相应提示
 public void onHttpStatus(int status, int progress) {
  // Status 0 is start, 2 progress, 1 completion, and 3 or 101 failure; requestType picks the text
  // for each.
  switch (status) {
   case 1://HTTP_STATUS_COMPLETED
    switch (requestType) {
     case 0:
      refreshScreen();
      showTextPage(downloadDoneMessage, 1000, (byte)1);
      break;
     case 1:
      System.out.println("script_systemMessage() ");
      showTextPage(httpClient.getText(), 2000, (byte)0);
      break;
     case 2:
      showTextPage("\u6D88\u606F\u53D1\u9001\u6210\u529F\uFF01", 500, (byte)0); // 消息发送成功！
      break;
     case 3:
      // The text page is replaced at once by the message form built from the reply.
      showTextPage("\u6B63\u5728\u65AD\u5F00\u7F51\u7edc.", 500, (byte)0); // 正在断开网络
      // 显示收到的消息列表
      showMessageForm(httpClient.getText());
      break;
    }
    // serviceRepaints makes the repaint finish before this callback returns.
    refreshScreen();
    break;
   case 2://HTTP_STATUS_PROGRESS
    if (requestType == 0) {
     showTextPage("\u4E0B\u8F7D\u8FDB\u5EA6\uFF1A" + httpClient.getProgress() + "%", 1000, (byte)1); // 下载进度：
    }
    break;
   case 0://HTTP_STATUS_START
    {
     String startMessage = null;
     switch (requestType) {
      case 0:
       startMessage = "\u6E38\u620F\u9700\u8981\u4E0B\u8F7D10K\u5DE6\u53F3\u573A\u666F\u6570\u636E\uFF0C\u8FD9\u9700\u898130\u79D2\u5DE6\u53F3\u3002\u6B63\u5728\u8FDE\u63A5\u7F51\u7EDC\uFF0C\u8BF7\u7A0D\u5019..."; // 游戏需要下载10K左右场景数据，这需要30秒左右。正在连接网络，请稍候...
       break;
      case 1:
       startMessage = readLabel + "\u6E38\u620F\u544A\u793A" + "..."; //读取游戏告示
       break;
      case 2:
       startMessage = "\u6B63\u5728\u53D1\u9001\u6D88\u606F..."; // 正在发送消息...
       break;
      case 3:
       System.out.println("HTTP_STATE_MSGLIST");
       startMessage = "\u6B63\u5728\u63A5\u6536\u6570\u636E..."; // 正在接收数据...
       break;
     }
     // The long duration keeps the start text up until a later status call overwrites
     // messageLines.
     showTextPage(startMessage, 600000, (byte)0);
     refreshScreen();
     break;
    }
   case 3: case 101://HTTP_STATUS_FAILED
    showTextPage("\u8FDE\u63A5\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01", 2000, (byte)0); // 连接失败，请重试！
    connectionFailed = true;
    break;
  }
 }

 /**
  * Back restores the game screen and the saved state; send checks input first; next and previous
  * request another page of the message list.
  */
 public void commandAction(Command command, Displayable displayable) {
  // 返回命令：恢复主显示，切换状态
  if (command == backCommand) {
   // 返回主游戏界面（Dragon类的静态变量）
   Dragon.display.setCurrent(Dragon.gameScreen);
   screenState = returnState; // 恢复之前的页面状态
  }
  // 发送命令：验证输入完整性并发送消息
  else if (command == sendCommand) {
   // Catches null fields and fields that are only whitespace.
   if (authorField.getString() == null || contentField.getString() == null ||
       authorField.getString().trim().length() <= 0 || contentField.getString().trim().length() <= 0) {
    // 作者或内容为空，弹出提示框
    Dragon.showAlert("\u6CE8\u610F", "\u8BF7\u5C06\u5185\u5BB9\u586B\u5199\u5B8C\u6574\uFF01", null, AlertType.WARNING); // "注意", "请将内容填写完整！"
   } else {
    // 正常发送消息并返回主界面
    postMessage(authorField.getString(), contentField.getString());
    Dragon.display.setCurrent(Dragon.gameScreen);
   }
  }
  // 下一页命令：加载下一页消息
  else if (command == nextPageCommand) {
   // Pages are zero-based here but one-based on the server: bestKills 1 requests page=2.
   bestKills++; // 消息页码+1
   requestType = 3; // 设置请求类型为消息列表读取
   httpClient.startDownload(
       (baseUrl + "c=getMSG&j=" + "18" +
           "&type=0" + "&rc=5" +
           "&page=" + (bestKills + 1))
           .trim()
   );
   // The game state is restored now, while the form stays on screen until the reply arrives.
   screenState = returnState;
  }
  // 上一页命令：加载上一页消息
  else if (command == prevPageCommand) {
   bestKills--; // 消息页码-1
   requestType = 3;
   httpClient.startDownload(
       (baseUrl + "c=getMSG&j=" + "18" +
           "&type=0" + "&rc=5" +
           "&page=" + (bestKills + 1))
           .trim()
   );
   screenState = returnState;
  }
 }

 public void postMessage(String author, String content) {
  // Must be set before startDownload so onHttpStatus reports this as a send.
  requestType = 2;
  httpClient.startDownload(
      (baseUrl + "c=sendMSG&j=" + "18" +
          "&uname=" + author + "&msg=" + content)
          .trim()
  );
 }
 /**
  * Lines are wrapped to 136 px with defaultFont; accumulator restarts from 0 and delayActive marks
  * a timed message as active.
  */
 public void showTextPage(String message, int delayMillis, byte align)
 {
  /***
   * message	要显示的字符串信息
   delayMillis	显示时长（毫秒）
   ***/
  accumulator = 0;
  bossSpawnTime = delayMillis;
  messageLines = wrapText(message, 136);
  delayActive = true;
 }

 public void refreshScreen() {
        repaint();
        serviceRepaints();
    }
 /**
  * Adds up character widths until the line reaches maxWidth or hits a newline, then emits the text
  * before that character. A newline is dropped, but an overflowing character starts the next line.
  * The appended '\n' makes sure the last line is emitted. Example: 12 px characters overflow at
  * the 12th (144 px), giving an 11-character line.
  */
 public static String[] wrapText(String message, int maxWidth) {
  int lineCount = 0;
  int prevIndex = 0;
  int lineWidth = 0;
  int charWidth = 0;
  Vector lines = new Vector();
  String text = message + '\n';
  for (int identifier = 0; identifier < text.length(); identifier++) {
   charWidth = defaultFont.charWidth(text.charAt(identifier));
   lineWidth += charWidth;
   if (lineWidth < maxWidth && text.charAt(identifier) != '\n') continue;
   lines.addElement(new String(text.substring(prevIndex, identifier)));
   prevIndex = text.charAt(identifier) == '\n' ? identifier + 1 : identifier;
   lineCount++;
   lineWidth = 0;
  }
  String[] lineArray = new String[lines.size()];
  for (int k = 0; k < lines.size(); k++) lineArray[k] = (String)lines.elementAt(k);
  return lineArray;
 }

 /**
  * '|' in the reply becomes a newline, and the huge width makes wrapText split only at newlines; a
  * divider follows every second line.
  */
 public void showMessageForm(String message) {
  Form messageForm = new Form("\u6E38\u620F\u8BBA\u575B");
  String formatted = message.replace('|', '\n');
  String[] lines = wrapText(formatted, 999999);
  for (int i = 0; i < lines.length; i++) {
   messageForm.append(lines[i] + '\n');
   if (i % 2 == 1) messageForm.append("------------------------\n");
  }
  messageForm.addCommand(backCommand);
  messageForm.addCommand(nextPageCommand);
  messageForm.addCommand(prevPageCommand);
  messageForm.setCommandListener(this);
  Dragon.display.setCurrent(messageForm);
 }

 /**
  * Calls System.gc before going back to the screen saved in returnState.
  */
 void returnToPreviousState() {
  System.gc();
  screenState = returnState;
  repaint();
 }

}
