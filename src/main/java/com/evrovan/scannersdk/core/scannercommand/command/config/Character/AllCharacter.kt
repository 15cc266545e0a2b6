/*
 * Converts text between raw character codes 0 to 32 and their names; each name's array index is
 * its code, and GetAllChart and GetAllText run the two directions.
 */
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
        val builder = StringBuilder()
        // Tokens are split on single spaces and the separators are not kept, so "CR LF" gives a
        // carriage return and line feed, "A B" gives "AB", and empty input gives an empty list.
        val names = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
        for( i in 0 .. names.size - 1 ){
            var found = false
            for( code in 0 .. myAllCharacter.size - 1 ){
                if( names[i] == myAllCharacter[code] ){
                    builder.append( code.toChar() )
                    found = true
                }
            }

            if( !found ){
                // A token that matches no name passes through unchanged.
                builder.append( names[i] )
            }
        }
        return builder.toString()
    }

    /** 将字符换为所有字符描述
     * */
    fun GetAllText(allChar : String) : String{
        val builder = StringBuilder()
        for( i in 0 .. allChar.length - 1 ){
            var found = false
            for( code in 0 .. myAllCharacter.size - 1 ){
                if( allChar.toCharArray()[i].toInt() == code ){
                    builder.append( myAllCharacter[code] + " " )
                    found = true
                }
            }

            if( !found ) {
                // Codes above 32 are copied as they are, each followed by a space.
                builder.append(allChar.toCharArray()[i].toString() + " ")
            }
        }
        // Trimming drops only the last separator, so a carriage return and line feed become "CR
        // LF".
        return builder.toString().trim { it <= ' ' }
    }
}
