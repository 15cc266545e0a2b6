/*
 * Builds the choice list for character selection: one row per name in AllCharacter, holding the
 * character itself and then its name, so row 13 is a carriage return and "CR".
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Character

/** 设置字符
 * */
object SetCharacter {

    /** 有序可重复的集合（List）
     * */
    fun SetArrayList() : ArrayList<ArrayList<String>> {
        val result = arrayListOf<ArrayList<String>>()

        for (i in 0..AllCharacter.myAllCharacter.size - 1) {
            var row = arrayListOf<String>()

            row.add(AllCharacter.GetAllChart(AllCharacter.myAllCharacter[i]))
            row.add(AllCharacter.myAllCharacter[i])
            result.add(row)
        }

        return result
    }
}
