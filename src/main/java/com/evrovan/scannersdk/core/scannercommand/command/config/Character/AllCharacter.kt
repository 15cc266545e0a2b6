package com.evrovan.scannersdk.core.scannercommand.command.config.Character

/** 所有字符表
 * */
object AllCharacter {

    //ASCII码
    val myAllCharacter =
            arrayOf("NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT",
                    "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB",
                    "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US", "SP")

    /** 将所有字符描述换为字符
     * */
    fun GetAllChart(text : String) : String {
        val STBuilder = StringBuilder()
        // Trailing empty tokens are dropped, so an empty input returns an empty string.
        val chartList = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
        for( i_1 in 0 .. chartList.size - 1 ){
            var findIC = false
            for( i_2 in 0 .. myAllCharacter.size - 1 ){
                if( chartList[i_1] == myAllCharacter[i_2] ){
                    STBuilder.append( i_2.toChar() )
                    findIC = true
                }
            }

            // Unmatched tokens are appended as they are, with no separator, so "AB CD" gives
            // "ABCD".
            if( !findIC ){
                STBuilder.append( chartList[i_1] )
            }
        }
        return STBuilder.toString()
    }

    /** 将字符换为所有字符描述
     * */
    fun GetAllText(allChar : String) : String{
        val STBuilder = StringBuilder()
        // This is the inverse of GetAllChart: characters with codes 0 to 32 become their names,
        // and every other character is kept. Each result is followed by a space.
        for( i_1 in 0 .. allChar.length - 1 ){
            var findIC = false
            for( i_2 in 0 .. myAllCharacter.size - 1 ){
                if( allChar.toCharArray()[i_1].toInt() == i_2 ){
                    STBuilder.append( myAllCharacter[i_2] + " " )
                    findIC = true
                }
            }

            if( !findIC ) {
                STBuilder.append(allChar.toCharArray()[i_1].toString() + " ")
            }
        }
        return STBuilder.toString().trim { it <= ' ' }
    }
}
