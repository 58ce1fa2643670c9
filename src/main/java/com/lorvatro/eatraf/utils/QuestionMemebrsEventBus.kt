/*
 * Holds a nullable user id and a non-null user name as a single immutable event value.
 */
package com.lorvatro.eatraf.utils

class QuestionMemebrsEventBus(val userId :Long?,val userName:String){
}
