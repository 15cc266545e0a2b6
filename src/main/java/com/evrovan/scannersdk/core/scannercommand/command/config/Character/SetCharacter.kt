package com.evrovan.scannersdk.core.scannercommand.command.config.Character

/** 设置字符
 * */
object SetCharacter {

    /** 有序可重复的集合（List）
     * */
    fun SetArrayList() : ArrayList<ArrayList<String>> {
        val str2res = arrayListOf<ArrayList<String>>()

        // Each row is [character, name], and the row index equals the character code, because
        // GetAllChart maps a name back to its index.
        for (i_1 in 0..AllCharacter.myAllCharacter.size - 1) {
            var str1 = arrayListOf<String>()

            str1.add(AllCharacter.GetAllChart(AllCharacter.myAllCharacter[i_1]))
            str1.add(AllCharacter.myAllCharacter[i_1])
            str2res.add(str1)
        }

        return str2res
    }
}
