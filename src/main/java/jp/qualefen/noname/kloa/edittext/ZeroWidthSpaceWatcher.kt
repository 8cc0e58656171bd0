/*
 * Turns each text change into an undo record for the editor while keeping a zero-width space after
 * newlines. beforeTextChanged snapshots the text around the change, and onTextChanged captures the
 * inserted text. afterTextChanged then edits the buffer and corrects that snapshot so each
 * inserted newline gets a ZWSP, and removed ZWSPs are recorded together with their newline. While
 * an IME composing span exists, events are skipped until composition ends, so the whole
 * composition is recorded as one edit. Buffer corrections happen between removeWatcher and
 * addWatcher calls on the editor.
 */
package jp.qualefen.noname.kloa.edittext

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.SparseIntArray

/**
 * The marker character kept directly after newlines; every position adjustment below counts it as
 * one char.
 */
private const val ZWSP: Char = '\u200B'

/**
 * 編集に対するundo/redoにZWSPが影響しないようにするためのTextWatcher。
 * 変換中のspanがあれば以降無視する設計。
 *
 * 改行がreplaceされるときのルール:
 * <ul>
 * <li>改行の直後にZWSPは一つだけ</li>
 * </ul>
 */
class ZeroWidthSpaceWatcher(private val mEditText: KLOAEditText) : TextWatcher {

    /**
     * Offset where the current change starts; it shifts when a ZWSP is inserted or removed before
     * it, and it is the position handed to recordEdit.
     */
    private var cursorPos = 0
    /**
     * Text removed by the change; after the corrections below it is exactly what undo must
     * restore.
     */
    private var replacedText: String = ""
    private var insertedText: String = ""

    private var prefixText: String = ""

    private var suffixText: String = ""

    /**
     * True while an IME composition is running; savedText holds the replaced text from the first
     * composing event, so the edit recorded after composition starts from the text before
     * composing began.
     */
    private var inSpan: Boolean = false

    private var savedText: String = ""

    override fun afterTextChanged(editable: Editable) {
        if (insertedText.isNotEmpty()) {
            // 変換中(composing)のspanがあるなら、変換完了まで以後無視する
            val spans = editable.getSpans(0, editable.length, Any::class.java)
            // The span check runs only when something was inserted, so a pure deletion never
            // enters composing mode.
            if (spans != null && spans.any { editable.getSpanFlags(it).and(Spanned.SPAN_COMPOSING) > 0 }) {
                if (!inSpan) {
                    inSpan = true
                    savedText = replacedText
                }
                return
            }
        }

        if (inSpan) {
            // 変換が完了したので、最初の状態を復旧させる
            replacedText = savedText
            savedText = ""
            inSpan = false
        }

        // 何も変更されていない場合は何もする必要なし
        if (insertedText.isEmpty() && replacedText.isEmpty()) return
        // The buffer is modified from here on, so the watcher is detached to keep these edits from
        // being handled as user changes.
        mEditText.removeWatcher()


        /*-----------------------------------------------------------
         * replacedText, prefixText, suffixText の状態を判定して処理する。
         * ただし、後にinsertedText内の改行処理をするため
         * replacedText内の改行処理はinsertedText内の改行処理より前に行う。
         *----------------------------------------------------------*/
        if (replacedText.isEmpty()) {
            // 範囲選択無しの入力
            //   前提：
            //     1. keepがない、あるいは、keepのあとにZWSPがない状態で始まっている（はず。前処理は不要）
            //     2. insertedText内のZWSPの位置にzwspが存在する
            //   以上から、以下が保証される
            //     1. 選択開始位置でZWSPをdeleteしても状態は変化しない
            //     2. suffixTextの先頭にZWSPがあれば、それはframent開始位置の1文字keepのものだけ
            if (suffixText.startsWith(ZWSP)) {
                // fragmentの先頭で何か入力されている場合にsuffixが残る点を補正する
                // suffixのzwspはkeepのものなので、何もぞうさずにcursorPosにinserttedTextと共に一緒に挿入すればいい
                editable.insert(cursorPos + insertedText.length + 1, insertedText)
                // Moves the keep ZWSP in front of the new text, e.g. "\n" + "a" + ZWSP + "b"
                // becomes "\n" + ZWSP + "a" + "b" after inserting "a" at 3 and deleting 1..2.
                editable.delete(cursorPos, cursorPos + insertedText.length)
                mEditText.setSelection(mEditText.selectionEnd + insertedText.length + 1)

                // 状態変数をあわせておく
                ++cursorPos
                // keepのZWSPは消えずに何かを入力すると、その位置からZWSP直前までが新しく入力されたテキストに変換される。状態変数は変化なし。
                // なのでreplacedTextへの処理は不要だが、ここでの処理で変化させたsuffixTextはここで処理する。
                prefixText += ZWSP
                suffixText = suffixText.substring(1)
            }

        } else if (replacedText.length != 1) {
            // A ZWSP at the start of a multi-char deletion is put back and taken out of
            // replacedText, so undo does not insert a second one.
            if (replacedText.startsWith(ZWSP) && !suffixText.startsWith(ZWSP)) {
                // 引数のchange範囲先頭がZWSPであるなら、drop対象となったと考えられる

                // 手動編集を反映
                editable.insert(cursorPos, ZWSP.toString())

                // 状態変数をあわせておく
                ++cursorPos
                prefixText += ZWSP
                replacedText = replacedText.substring(1)
            }
            // The ZWSP right after the changed range is deleted too and appended to replacedText,
            // so undo restores it after the removed text.
            if (!replacedText.startsWith(ZWSP) && suffixText.startsWith(ZWSP)) {
                // 引数のchange範囲末尾がZWSPであるなら、選択範囲がZWSPに接している？と考えられる

                // 手動編集を反映
                editable.delete(cursorPos + insertedText.length, cursorPos + insertedText.length + 1)

                // 状態変数をあわせておく
                suffixText = suffixText.substring(1)
                replacedText += ZWSP
            }

        } else {
            if (replacedText == "\n") {
                // 先頭のZWSPより前は選択範囲作れないので\nをそのまま受け入れて、後でフロントに放り投げなおすことにした
                //   (★本当にこれでいいのか再検討したい)
                // ついでに手動編集情報を修正しておく
                editable.delete(cursorPos + insertedText.length, cursorPos + insertedText.length + 1)
                // The character after the inserted text is the first of suffixText and is removed
                // here, so undo must restore the newline and that ZWSP together.
                replacedText = "\n" + ZWSP // 戻す際のケア
                suffixText = suffixText.substring(1)

            } else if (replacedText == ZWSP.toString()) {
                // 同上
                if (cursorPos == 0) {
                    // 先頭
                    // 手動編集を反映
                    editable.insert(0, ZWSP.toString())

                    // Deleting only the leading ZWSP is undone at once and never recorded, so it
                    // creates no undo step.
                    if (insertedText.isEmpty()) {
                        // 削除なら何も考えることなし
                        mEditText.addWatcher()
                        mEditText.refreshRange(0, 0, false)
                        return
                    } else {
                        // 選択範囲を作られていたのでなんとかする

                        // 状態変数を合わせる
                        ++cursorPos
                        replacedText = ""
                        // 以降insertedText処理にフォールスルー
                    }

                } else {
                    // 手動編集を反映
                    editable.delete(cursorPos - 1, cursorPos)
                    // 状態を合わせる
                    --cursorPos
                    // Deleting a ZWSP elsewhere also deletes the char before it, and the pair is
                    // recorded as a newline plus ZWSP.
                    replacedText = "\n$ZWSP"
                    prefixText = prefixText.substring(0, prefixText.length - 1)
                }
            }
        }

        if (insertedText.contains("\n")) {
            // 直後にZWSPのない\nの位置を取得
            val startIndexes = insertedText.mapIndexedNotNull { i: Int, c: Char ->
                i.takeIf { c == '\n' && ((i + 1) == insertedText.length || insertedText[i + 1] != ZWSP) }
            }
            // Example: inserting "a\nb" gives startIndexes [1]; the loop builds "a\n" + ZWSP + "b"
            // and inserts a ZWSP in the buffer at cursorPos + 2.
            if (startIndexes.isNotEmpty()) {
                val newReplacedText = StringBuilder()
                var prev = insertedText.length
                // 後ろから処理して、挿入による位置のずれを避ける
                for (start in startIndexes.asReversed()) {
                    newReplacedText.insert(0, insertedText.subSequence(start, prev))
                    newReplacedText.insert(1, ZWSP)

                    // Working from the last newline backwards keeps the earlier offsets valid,
                    // because each insertion only shifts text after it.
                    editable.insert(cursorPos + start + 1, ZWSP.toString())
                    prev = start
                }
                newReplacedText.insert(0, insertedText.subSequence(0, prev))
                insertedText = newReplacedText.toString()
            }
        }

        // ----------------------------------------------------
        // replacedText周りも準備
        // ----------------------------------------------------
        mEditText.addWatcher()

        // Edit開始番地までに何個\nがあるか調べる
        val startIndex = editable.slice(0..<cursorPos).count { c -> c == '\n' }

        // Maps each removed line's index (edit-start line + 1, + 2, …) to its current level; keys
        // rise, which suits SparseIntArray.append.
        val oldBlockChanged = SparseIntArray()
        var oldIndex = 1
        replacedText.forEach { c ->
            if (c == '\n') {
                val pos = startIndex + oldIndex
                oldBlockChanged.append(pos, mEditText.getItemLevel(pos))
                oldIndex++
            }
        }
        // 新しく入力された行は編集開始行のレベルで登録する
        val newBlockChanged = SparseIntArray()
        var newIndex = 1
        insertedText.forEach { c ->
            if (c == '\n') {
                newBlockChanged.append(startIndex + newIndex, mEditText.getItemLevel(startIndex))
                newIndex++
            }
        }

        // 取り消したい手続きを登録する
        mEditText.recordEdit(
            cursorPos,
            replacedText,
            insertedText,
            oldBlockChanged,
            newBlockChanged
        )
    }

    override fun beforeTextChanged(
        text: CharSequence,
        start: Int,
        count: Int,
        after: Int,
    ) {
        // Snapshots are taken before the change; afterTextChanged relies on prefixText +
        // replacedText + suffixText being the old text.
        cursorPos = start
        prefixText = text.subSequence(0, start).toString()
        replacedText = text.subSequence(start, start + count).toString()
        suffixText = text.subSequence(start + count, text.length).toString()
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        insertedText = text.subSequence(start, start + count).toString()
    }

}
