/*
 * Reads notice board rows from board_data into NoticeInfo records. queryBoards joins optional
 * category and state filters, plus a language filter that is always applied, into one AND clause
 * for BaseDao's queryList, and mapRow turns a cursor row into a record through toBoardData.
 */
package com.rallavio.android.penhub.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.NoticeInfo;
import com.rallavio.android.penhub.data.NoticeType;
import com.rallavio.android.penhub.data.UsageState;
import com.minobex.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;

public final class BoardDao extends BaseDao {

  /**
   * This order fixes the cursor indexes toBoardData reads: 0 Idx, 1 Category, 2 Title, 3 Content,
   * 4 Lang, 5 State, 6 Create_Date, 7 Modify_Date.
   */
  public static final String[] BOARD_COLUMNS = new String[] {"Idx",
                                                             "Category",
                                                             "Title",
                                                             "Content",
                                                             "Lang",
                                                             "State",
                                                             "Create_Date",
                                                             "Modify_Date"};

  public BoardDao(Context context) {
    super(context);
  }

  private static NoticeInfo toBoardData(Cursor cursor) {
    NoticeInfo board = new NoticeInfo();

    board.id = cursor.getInt(0);
    board.type = NoticeType.fromCode(cursor.getInt(1));
    // Index 4 is the Lang column, kept as the notice's source.
    board.source = cursor.getString(4);
    board.title = cursor.getString(2);
    board.body = cursor.getString(3);
    board.usage = UsageState.fromCode(cursor.getInt(5));
    // Dates are read as text and parsed; on a parse error the trace is printed and the partly
    // filled record is still returned, and a failed start date also skips the end date.
    try {
      board.startDate = DateUtils.parseDate(cursor.getString(6));
      // An empty or null Modify_Date gives a null end date.
      board.endDate = TextUtils.isEmpty(cursor.getString(7)) ? null : DateUtils.parseDate(cursor.getString(7));
    }
    catch (ParseException e) {
      e.printStackTrace();
    }

    return board;
  }

  @Override
  public final Record mapRow(Cursor cursor) {
    return toBoardData(cursor);
  }

  public final ArrayList queryBoards(NoticeType board, String language, UsageState state) {
    ArrayList<String> selection = new ArrayList<String>();
    ArrayList<String> arguments = new ArrayList<String>();

    if (board != null) {
      selection.add("Category=?");
      arguments.add(Integer.toString(board.toCode()));
    }

    // With no language given the filter is en; otherwise the upper-cased code KR or KO maps to ko
    // and anything else to en, so "Ko" becomes "KO" then "ko", and "fr" becomes "en".
    String lang = "en";

    if (!TextUtils.isEmpty(language)) {
      lang = language.toUpperCase();

      if (lang.equals("KR") || lang.equals("KO")) {
        lang = "ko";
      }
      else {
        lang = "en";
      }
    }

    selection.add("Lang=?");
    arguments.add(lang);

    if (state != null) {
      selection.add("State=?");
      arguments.add(Integer.toString(state.toCode()));
    }

    String[] arrArgument = arguments.toArray(new String[arguments.size()]);

    return queryList("board_data", BOARD_COLUMNS, TextUtils.join(" AND ", selection), arrArgument, null);
  }

}
