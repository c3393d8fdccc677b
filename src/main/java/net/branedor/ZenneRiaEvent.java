/*
 * Enumerates event names: login, table open, change, cancel and finish, waiter calls, orders and
 * additions, printing, combine and split, transactions and display member info, several with error
 * counterparts.
 */
package net.branedor;

public enum ZenneRiaEvent {

    onLogin, onLoginError, onOpenTable, onOpenError, onChangeTable, onChangeError, onWaiterCall, onWaiterWater, onCallEnd, onMessageWaiter, onWaiterList, onMessageDevice, onActive, onClientOrder, onChangeOrder, onAppendAddition, onChangeAddition, onChangeAdditionMobile, onPrintOrder, onOrderError, onCancelTable, onFinishTable, onSuccOrder, onSuccSelfOrder, onPrintResult, onCombineTables, onSplitTables, onTransactionEnd, onTransactionErr, onNanaTest, onDisplayGetMemberInfo, onDisplayMemberAdd
}
