package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

///Class For book browser
public final class BookBrowser implements CommandListener {
	/**
	 * Adding to the shelf passes addBack false to openFile, so the book is only shelved and a
	 * confirmation alert is shown; openCommand passes true.
	 */
	private Command addToShelfCommand = new Command ("添加到书架",Command.ITEM,1);
	private Command openCommand = new Command ("打开",Command.ITEM,1);
	private Command cancelCommand = new Command ("取消",Command.BACK,1);
	private Command pageUpCommand = new Command ("上5项",Command.ITEM,1);
	private Command pageDownCommand = new Command ("下5项",Command.ITEM,1);
	private String currentPath = "/";	
	private Image dirIcon = ImageLoader.loadResImage("dir.png");
	private Image fileIcon = ImageLoader.loadResImage("file.png");
	/**
	 * Built once by showBrowser and refilled in place by refreshList; set back to null after a
	 * security error so the next showBrowser rebuilds it.
	 */
	private List fileList = null; ///List of files

	public BookBrowser() {
	}
	
	public final void commandAction(Command cmd, Displayable d){
		// The cast holds because fileList is the only Displayable this class registers itself with
		// as listener.
		List list = (List) d;
		if(cmd == addToShelfCommand){
			if(list.size()>0){
				String bkUrl = list.getString(list.getSelectedIndex());
				if(bkUrl.toLowerCase().endsWith(".txt")){
					openFile(bkUrl, false);
				}
			}
		}
		else if(cmd==openCommand){
			if(list.size()>0){
			
			String bkName = list.getString(list.getSelectedIndex());
			// Folder names from listRoots and FileConnection.list end with '/', so one test covers
			// roots and subfolders.
			if(bkName.endsWith("/")||bkName.equals("..(上级文件夹)")){///Folder or parent folder entry
				// At the root the selected entry is a root name such as "root1/", which becomes
				// the whole path; the parent entry does nothing there.
				if(currentPath.equals("/")){
					if(bkName.equals("..(上级文件夹)"))
						return;
					currentPath = bkName;
				}
				else{
					if (bkName.equals("..(上级文件夹)")) {
						// Searching from length-2 skips the trailing '/': "root1/books/" finds the
						// '/' after "root1" and becomes "root1/"; "root1/" finds none and returns
						// to "/".
						int index = currentPath.lastIndexOf('/',currentPath.length()-2);
					   	if (index != -1) 
	                    	currentPath = currentPath.substring(0, index+1);
						else
							currentPath = "/";
					} 
					else
						currentPath += bkName;    
				}
				
				refreshList();
				return;
			}
            if(bkName.toLowerCase().endsWith(".txt")){
            	openFile(bkName,true);
            }
			}
		}
		else if(cmd==cancelCommand){///If it is cancel button
			// A fresh browser (at the root) replaces this one; a null here broke the next browse.
			DownloadMonitor.localScanner = new BookBrowser();
			ItemScheduler.setPendingDisplayable(null);
		}else if(cmd==pageUpCommand){///If it is page up button
			int index = list.getSelectedIndex();
			// Moves the selection five places up, stopping at 0.
			index = index-5;
			if(index<0)
				index=0;
			list.setSelectedIndex(index, true);
		}else if(cmd==pageDownCommand){
			int index = list.getSelectedIndex();
			index = index+5;
			// Stops at the last item; on an empty list size()-1 is -1, so nothing is selected.
			if(index>=list.size())
				index=list.size()-1;
			if(index<0)
				return;
			list.setSelectedIndex(index, true);	
		}
	}
	
	private void openFile(String bkName,boolean addBack){
		  String bkUrl = "file:///" + currentPath + bkName;
          // A book already on the shelf is reused as it is, so the file is neither read nor
          // re-checked.
          Book book = BookShelf.findBook(bkUrl);
          byte[] bkContent= null;
          FileConnection fileConnection = null;
          DataInputStream dataInputStream = null;
          if(book == null){//If this book are not available in the book store
              try{
                  book = new Book(1);
                  // Takes the text after the last '/' and drops the four characters of ".txt":
                  // "a.txt" becomes "a".
                  book.title = bkUrl.substring(bkUrl.lastIndexOf('/')+1,bkUrl.length()-4);
 	              book.path = bkUrl;
	              fileConnection = (FileConnection)Connector.open(bkUrl,Connector.READ);
	              if(fileConnection!=null && fileConnection.exists()){///If filename opened correctly
	            	  if(!fileConnection.canRead()){
	            		  fileConnection.setReadable(true);
	            	  }
	            	  // Only the first 1024 bytes at most are read, and they are used for encoding
	            	  // detection only.
	            	  if(fileConnection.fileSize() > 1024){
	            		  bkContent = new byte[1024];
	            	  }
	            	  else{
	            		  bkContent = new byte[(int)fileConnection.fileSize()];
	            	  }
		              dataInputStream = fileConnection.openDataInputStream();
		              dataInputStream.read(bkContent);
		              book.encoding = TextDecoder.detectEncoding(bkContent);///Detect the correct charecter set
		              book.size = fileConnection.fileSize();
	              }
	              // Returning here still runs the finally block, so the stream and connection are
	              // closed.
	              if(book.encoding < 0){///If any  error occurs
	            	  Alert alert = null;
	                  alert = new Alert("错误","编码错误",null,AlertType.ERROR);
	                  alert.setTimeout(1000);
	                  MQQReader.display.setCurrent(alert);
	                  return;
	              }
	              else if(book.size <= 0){
	            	  Alert alert = null;
	                  alert = new Alert("错误","文件内容为空",null,AlertType.ERROR);
	                  alert.setTimeout(1000);
	                  MQQReader.display.setCurrent(alert);
	                  return;
	              }
              }catch(SecurityException e){
            	  ErrorLogger.onSecurityError();
            	  // A negative encoding makes the check after this block show the encoding alert
            	  // instead of adding the book.
            	  book.encoding = -1;
            	  book.subtitle = "打开文件失败";
              }
              catch(Exception ex){
                  book.encoding = -1;
                  book.subtitle = "打开文件失败";
                  ex.printStackTrace();
              }finally{
          	  // Closes the stream before its connection; any failure while closing is ignored.
          	  try{
          		  if(dataInputStream != null)
          			  dataInputStream.close();
          		  if(fileConnection != null)
          			  fileConnection.close();
          	  }catch(Exception e){
          	  }          	  
            }            
          }
          try{
         // This test also catches the two catch paths above and a shelf book whose stored encoding
         // is negative.
         if(book.encoding < 0){
               Alert alert = null;
                  alert = new Alert("错误","编码错误",null,AlertType.ERROR);
                  alert.setTimeout(1000);
                  MQQReader.display.setCurrent(alert);
                  return;
          }
          else{
              Alert alert = null;
          	// addBook returns 0 when added, -1 when already on the shelf, -2 when the shelf holds
          	// its limit of 200.
          	int errCode = AppScreens.getInstance().shelfPanel.addBook(book,addBack);
          	if(errCode==0){
          		if(addBack){
          			// The book is shelved and meant for reading; when the current screen is 2 the
          			// pending browser list is cleared.
          			if(ItemScheduler.getInstance().currentScreen == 2){///If user was on reading screen
          				ReaderScreen.getInstance().previousMode = 3;
             		  	    
          		  		ItemScheduler.setPendingDisplayable(null);	
					}          			
          		}
          		else{
			                 alert = new Alert("添加到书架","已添加至书架",null,AlertType.CONFIRMATION);
			                  alert.setTimeout(1000);
			                  MQQReader.display.setCurrent(alert);
          		}			          			
          	}
          	else if(errCode==-1){
          	    // A book already on the shelf is opened for reading, not refused, when opening
          	    // with status 106 or with status 105 and not finished; this is the same condition
          	    // under which refreshList keeps such files visible.
          	    if(addBack && (book.status == 106 || (book.status == 105 && !book.finished))){
          	        // The screen switches to 2 only when the chapter opens; the screen check below
          	        // runs either way.
          	        if (ReaderScreen.getInstance().openChapterAndRead(book)) {
          	            ItemScheduler.getInstance().switchScreen(2);
          	        }
          	        if(ItemScheduler.getInstance().currentScreen == 2){
          	            ReaderScreen.getInstance().previousMode = 3;
          	            ItemScheduler.setPendingDisplayable(null);
          	        }
          	        return;
          	    }
          	    alert = new Alert("添加到书架","本书已在书架中存在",null,AlertType.ERROR);
          	    alert.setTimeout(1000);
                MQQReader.display.setCurrent(alert);            	
          	}        	  
          	else if(errCode==-2){
          	    alert = new Alert("错误","已达到书架上限200个，请删除一些后重试",null,AlertType.ERROR);
          	    alert.setTimeout(1000);
                MQQReader.display.setCurrent(alert);
          	}
        }
          }catch(Exception e){
        	  e.printStackTrace();
          }

          
	}
	
	 /**
	  * Later calls reuse the existing list, so it keeps the path and items of the last refresh.
	  */
	 public final void showBrowser() {///Explore Storage to view Files
	        try{
	        	if(fileList == null) {	        		
	        		///Add List
	        		fileList = new List(currentPath,List.IMPLICIT);
	        		fileList.setTitle(currentPath);
	        		String bookName = null;
	        		Enumeration enumeration = null;
	        		// Root names ending in '/' get the folder icon; the first name ending in "txt"
	        		// or "ext" is appended and ends the loop.
	        		enumeration = FileSystemRegistry.listRoots();
	        		if(enumeration != null && fileList != null){
	        			while(enumeration.hasMoreElements()){	
	        			bookName = (String)enumeration.nextElement();
	        			if(bookName.toLowerCase().charAt(bookName.length()-1)=='/')
	        				fileList.append(bookName,dirIcon);
	        			else if ((bookName.toLowerCase().endsWith("txt"))
			    						|| (bookName.toLowerCase().endsWith("ext"))) {
				    					fileList.append(bookName,fileIcon);
				    					break;
				    				}	        			
	        		}
	        			// With an IMPLICIT list, choosing an item fires openCommand, which handles
	        			// folder navigation and file opening.
	        			fileList.setSelectCommand(openCommand);
	        			fileList.addCommand(cancelCommand);
	        			fileList.addCommand(addToShelfCommand);
	        			fileList.addCommand(pageUpCommand);
	        			fileList.addCommand(pageDownCommand);
	        			fileList.setCommandListener(this);
	        		}

	   			
	        	}
	        	
	        	// The list is handed over each time, whether newly built or not.
	        	ItemScheduler.setPendingDisplayable(fileList);
	        	
	        }catch(SecurityException ex){
            // Only security errors are reported; any other exception is dropped, and the list is
            // then not handed over.
            ErrorLogger.onSecurityError();
        }catch(Exception ex){
	        }

	    }
	 
	 /**
	  * Rebuilds fileList for currentPath: the roots at "/", and otherwise the parent entry
	  * followed by that folder's subfolders and .txt files.
	  */
	 private void refreshList(){
  
       Enumeration enumeration = null;
       Book book = null;
       FileConnection connection=null;
        
      try{
          fileList.setTitle(currentPath);
           fileList.deleteAll();
        if ("/".equals(currentPath)) {
        	enumeration = FileSystemRegistry.listRoots();
        } else {
        	connection = (FileConnection)Connector.
					  open("file:///" + currentPath);    
        	if (connection != null){
        		enumeration = connection.list();
        		fileList.append("..(上级文件夹)",dirIcon);
        	}       		
        }
        if(enumeration != null && fileList != null){
        	while(enumeration.hasMoreElements())
        	{
        		String bookName = null;
        		bookName = (String) enumeration.nextElement();	        		
        		// Empty or null names are skipped, so the charAt below always has a character to
        		// read.
        		if(bookName != null && (bookName.equals("") == false)){
        			if(bookName.charAt(bookName.length()-1) == '/'){
        				fileList.append(bookName,dirIcon);
        			}
        			else if(bookName.toLowerCase().endsWith(".txt")){
        				String bkUrl = new StringBuffer().append("file:///").append(currentPath).append(bookName).toString();
                        // Inside paths containing that folder name, a .txt file already on the
                        // shelf is hidden unless openFile would reopen it for reading (status 106,
                        // or 105 and not finished).
                        if(bkUrl.indexOf("QQReader/") != -1){
                        	if((book = BookShelf.findBook(bkUrl)) != null && book.status != 106 && (book.status != 105||book.finished))            		
                        		continue;
                        }
        				fileList.append(bookName,fileIcon);
        			}
        		}
        	
        	}
        	// The connection is closed here on success; the finally block closes it after an exception.
        	if(connection!=null)
        		connection.close();
        }
      }catch(SecurityException ex){
    	  // After a security error the next showBrowser builds a new list from the roots.
    	  fileList = null;	  
    	  currentPath = "/"; 
    	  ErrorLogger.onSecurityError();
      }catch(Exception ex){  
    	  ex.printStackTrace();
    	  // A folder that cannot be listed returns the browser to the root list.
    	  if(!"/".equals(currentPath)){
    		  currentPath = "/";
    		  // This recurses only once, because at "/" the guard above is false and a second
    		  // failure just ends the refresh.
    		  refreshList();
    	  }
      }finally{
    	  try{
    		  if(connection!=null)
    			  connection.close();
    	  }catch(Exception e){
    	  }
    	  
      }      
	 }

	 /**
	  * Leaves a book opened from the browser (the reader's back key): shows the file list again.
	  */
	 public final void cancel() {
		// Shows the list again with the folder the user was last in.
		ItemScheduler.setPendingDisplayable(fileList);
	 }

}
